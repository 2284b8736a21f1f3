package com.valletec.data.auth

import com.valletec.data.auth.dto.GuestSessionRequest
import com.valletec.data.auth.dto.GuestSessionResponse
import com.valletec.data.auth.dto.OtpRequest
import com.valletec.data.auth.dto.OtpVerifyRequest
import com.valletec.data.auth.dto.OtpVerifyResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Backend auth endpoints.
 */
interface AuthApi {

    /**
     * This returns the body rather than a Response, so a non-2xx reply throws an HttpException
     * instead of being returned.
     */
    @POST("api/auth/guest")
    suspend fun guest(@Body body: GuestSessionRequest): GuestSessionResponse

    /** Dispatch an SMS OTP. */
    @POST("api/auth/otp/request")
    suspend fun requestOtp(@Body body: OtpRequest): Response<Unit>

    /** Verify a code; failures surface as the HTTP status on the Response. */
    @POST("api/auth/otp/verify")
    suspend fun verifyOtp(@Body body: OtpVerifyRequest): Response<OtpVerifyResponse>
}
