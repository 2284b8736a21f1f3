/*
 * Serializable code with its expiry, read from the expires_at key and kept as unparsed text.
 */
package com.valletec.data.me.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MyQr(
    val code: String,
    @SerialName("expires_at") val expiresAt: String,
)
