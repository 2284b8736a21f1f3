/*
 * Retrofit endpoints for one point of sale's menu: a suspend call that lists its items and one
 * that sets a single product's availability flag.
 */
package com.valletec.data.menu

import com.valletec.data.menu.dto.AvailabilityRequest
import com.valletec.data.menu.dto.MenuItem
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface MenuApi {
    @GET("api/pos/{posId}/menu")
    suspend fun menu(@Path("posId") posId: String): List<MenuItem>

    /**
     * Returns Unit, so Retrofit does not parse any response body.
     */
    @POST("api/pos/{posId}/menu/{productId}/availability")
    suspend fun setAvailability(
        @Path("posId") posId: String,
        @Path("productId") productId: String,
        @Body body: AvailabilityRequest,
    )
}
