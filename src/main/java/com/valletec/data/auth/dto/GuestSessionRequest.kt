/*
 * Serializable payload with an optional display name and a required locale.
 */
package com.valletec.data.auth.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GuestSessionRequest(
    @SerialName("display_name") val displayName: String? = null,
    val locale: String,
)
