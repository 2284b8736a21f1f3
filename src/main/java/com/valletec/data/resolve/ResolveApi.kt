/*
 * Retrofit endpoint that resolves a code through GET api/r/{code}, leaving status checks on the
 * raw Response to callers.
 */
package com.valletec.data.resolve

import com.valletec.data.resolve.dto.ResolveResult
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface ResolveApi {
    @GET("api/r/{code}")
    suspend fun resolve(@Path("code") code: String): Response<ResolveResult>
}
