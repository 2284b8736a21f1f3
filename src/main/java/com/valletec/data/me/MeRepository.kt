package com.valletec.data.me

import com.valletec.data.me.dto.ConfirmEmailRequest
import com.valletec.data.me.dto.Me
import com.valletec.data.me.dto.PersonalRequest
import com.valletec.data.me.dto.SetEmailRequest
import com.valletec.data.me.dto.UpdateMeRequest
import com.valletec.data.me.dto.UserDate
import com.valletec.data.me.dto.UserDateRequest

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

import retrofit2.Response

/**
 * Form-data name under which setPhoto sends the bytes.
 */
internal const val PHOTO_PART = "photo"

/**
 * Fixed file name sent with every upload, whatever the picked file was called.
 */
internal const val PHOTO_FILE_NAME = "photo.jpg"

/** Content type of the uploaded photo. */
internal val JPEG = "image/jpeg".toMediaType()

/**
 * Keeps the current user in memory. Every call that returns a full [Me] replaces the cached
 * snapshot with it.
 */
class MeRepository(
    private val api: MeApi,
) {
    /**
     * Null until the first successful load, and again after clear() or a successful account
     * deletion.
     */
    private val _me = MutableStateFlow<Me?>(null)
    val me: StateFlow<Me?> = _me.asStateFlow()

    /** Loads the current user from the server and caches it. */
    suspend fun refresh(): Me = api.get().also { _me.value = it }

    /** Sends the update; the returned [Me] replaces the cached one. */
    suspend fun update(request: UpdateMeRequest): Me = api.update(request).also { _me.value = it }

    /** Sends the personal data; the returned [Me] replaces the cached one. */
    suspend fun setPersonal(request: PersonalRequest): Me =
        api.setPersonal(request).also { _me.value = it }

    /** Uploads the JPEG as a multipart part; the returned [Me] replaces the cached one. */
    suspend fun setPhoto(jpeg: ByteArray): Me =
        api.setPhoto(
            MultipartBody.Part.createFormData(
                name = PHOTO_PART,
                filename = PHOTO_FILE_NAME,
                body = jpeg.toRequestBody(JPEG),
            ),
        ).also { _me.value = it }

    /** Removes the photo; the returned [Me] replaces the cached one. */
    suspend fun deletePhoto(): Me = api.deletePhoto().also { _me.value = it }

    /** The date calls return only the date resource and leave [me] untouched. */
    suspend fun dates(): List<UserDate> = api.dates()

    /**
     * The created date is returned only; it is not merged into the cached user.
     */
    suspend fun addDate(request: UserDateRequest): UserDate = api.addDate(request)

    /**
     * id selects the stored date that the request replaces.
     */
    suspend fun updateDate(id: String, request: UserDateRequest): UserDate =
        api.updateDate(id, request)

    /** Returns the raw [Response] instead of throwing on a non-2xx status. */
    suspend fun deleteDate(id: String) = api.deleteDate(id)

    /**
     * Deletes the account. The cache is cleared only on a successful response; the raw [Response]
     * is returned so the caller can tell what happened.
     */
    suspend fun delete(): Response<Unit> =
        api.delete().also { if (it.isSuccessful) clear() }

    /**
     * Starts binding an email. On success the cached email is replaced with the new one, and the
     * verified flag is kept only if the address did not change.
     */
    suspend fun setEmail(email: String): Response<Unit> =
        api.setEmail(SetEmailRequest(email)).also { response ->
            // The cache is left untouched when the request failed.
            if (response.isSuccessful) {
                // update reruns this lambda if another write lands first, so a concurrent refresh
                // is not overwritten; the lambda must stay free of side effects.
                _me.update { current ->
                    if (current == null) {
                        // With no cached user nothing is built from the email alone; the cache
                        // stays null until a refresh.
                        null
                    } else {
                        // current.email is still the old address here. Verified a@x set to a@x
                        // stays verified; set to b@x it becomes unverified.
                        current.copy(
                            email = email,
                            emailVerified = current.emailVerified && current.email == email,
                        )
                    }
                }
            }
        }

    /**
     * Confirms the email with a code. A [Me] in the response body replaces the cached one; the raw
     * [Response] is returned, also for a non-2xx status.
     */
    suspend fun confirmEmail(code: String): Response<Me> =
        api.confirmEmail(ConfirmEmailRequest(code)).also { response ->
            response.body()?.let { _me.value = it }
        }

    /** Drops the cached user. */
    fun clear() {
        // Collectors of me receive null, the same state as before the first load.
        _me.value = null
    }
}
