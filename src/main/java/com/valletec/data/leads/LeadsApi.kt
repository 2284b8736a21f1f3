/*
 * Retrofit endpoint that posts one lead as the request body.
 */
package com.valletec.data.leads

import com.valletec.data.leads.dto.BusinessLeadRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/** Client for submitting business leads. */
interface LeadsApi {

    /**
     * HTTP errors come back as a Response rather than an exception.
     */
    @POST("api/leads")
    suspend fun create(@Body body: BusinessLeadRequest): Response<Unit>
}
