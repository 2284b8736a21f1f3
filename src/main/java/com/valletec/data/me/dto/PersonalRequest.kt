/*
 * Serializable payload of personal profile fields, in which SerialName maps four properties to
 * snake_case JSON keys.
 */
package com.valletec.data.me.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only whatsappOnPhone must have a value; every other field can be null.
 */
@Serializable
data class PersonalRequest(
    @SerialName("display_name") val displayName: String?,
    @SerialName("birth_date") val birthDate: String?,
    val gender: String?,
    val married: Boolean?,
    @SerialName("telegram_username") val telegramUsername: String?,
    @SerialName("whatsapp_on_phone") val whatsappOnPhone: Boolean,
)
