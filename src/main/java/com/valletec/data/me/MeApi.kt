/*
 * Declares Retrofit suspend endpoints for the profile area under api/me: profile, photo upload as
 * a multipart part, personal data, email, user dates and the QR code. Most calls return the
 * server's resulting Me or item directly, so an HTTP error surfaces as an exception.
 */
package com.valletec.data.me

import com.valletec.data.me.dto.ConfirmEmailRequest
import com.valletec.data.me.dto.Me
import com.valletec.data.me.dto.MyQr
import com.valletec.data.me.dto.PersonalRequest
import com.valletec.data.me.dto.SetEmailRequest
import com.valletec.data.me.dto.UpdateMeRequest
import com.valletec.data.me.dto.UserDate
import com.valletec.data.me.dto.UserDateRequest
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path

/** HTTP-канал раздела профиля. */
interface MeApi {
    // --- Профиль ---
    @GET("api/me") suspend fun get(): Me
    @PATCH("api/me") suspend fun update(@Body body: UpdateMeRequest): Me
    /**
     * Response<Unit> keeps an error status from throwing; the caller must check isSuccessful
     * itself.
     */
    @DELETE("api/me") suspend fun delete(): Response<Unit>

    // --- Фото (multipart) ---
    @Multipart @PUT("api/me/photo") suspend fun setPhoto(@Part photo: MultipartBody.Part): Me
    @DELETE("api/me/photo") suspend fun deletePhoto(): Me

    // --- Персоналка ---
    @PUT("api/me/personal") suspend fun setPersonal(@Body body: PersonalRequest): Me

    // --- Email ---
    @POST("api/me/email") suspend fun setEmail(@Body body: SetEmailRequest): Response<Unit>
    /**
     * With Response<Me>, body() is null on a failed status, so check the status before reading the
     * profile.
     */
    @POST("api/me/email/confirm") suspend fun confirmEmail(@Body body: ConfirmEmailRequest): Response<Me>

    // --- Даты ---
    @GET("api/me/dates") suspend fun dates(): List<UserDate>
    @POST("api/me/dates") suspend fun addDate(@Body body: UserDateRequest): UserDate
    /**
     * The id fills the {id} path segment and is URL-encoded by Retrofit by default.
     */
    @PUT("api/me/dates/{id}") suspend fun updateDate(@Path("id") id: String, @Body body: UserDateRequest): UserDate
    @DELETE("api/me/dates/{id}") suspend fun deleteDate(@Path("id") id: String): Response<Unit>

    // --- QR ---
    @GET("api/me/qr") suspend fun qr(): MyQr
}
