/*
 * Serializable result with a session token and a user id.
 */
package com.valletec.data.auth.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GuestSessionResponse(
    val token: String,
    @SerialName("user_id") val userId: String,
)
