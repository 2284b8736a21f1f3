package com.valletec.data.catalog

import com.valletec.data.catalog.dto.BusinessDetail
import com.valletec.data.catalog.dto.BusinessSummary
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Paths have no leading slash, so Retrofit resolves them against the base URL's path.
 */
interface CatalogApi {

    /** Список бизнесов. */
    @GET("api/catalog")
    suspend fun list(): List<BusinessSummary>

    /** Один бизнес по ID вместе с точками. */
    @GET("api/catalog/{id}")
    suspend fun get(@Path("id") id: String): BusinessDetail
}
