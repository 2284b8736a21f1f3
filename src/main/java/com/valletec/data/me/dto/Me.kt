/*
 * Carries a user profile decoded by kotlinx.serialization, mapping snake_case JSON keys to Kotlin
 * properties through @SerialName.
 */
package com.valletec.data.me.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only userId has no default, so decoding fails without user_id. Absent keys fall back:
 * smsNotifications to true, emailVerified and whatsappOnPhone to false, the rest to null. Dates
 * stay unparsed strings, and a null married is kept apart from false.
 */
@Serializable
data class Me(
    @SerialName("user_id") val userId: String,
    val phone: String? = null,
    @SerialName("display_name") val displayName: String? = null,
    val status: String? = null,
    val locale: String? = null,
    @SerialName("sms_notifications") val smsNotifications: Boolean = true,
    val email: String? = null,
    @SerialName("email_verified") val emailVerified: Boolean = false,
    @SerialName("photo_url") val photoUrl: String? = null,
    @SerialName("photo_thumb_url") val photoThumbUrl: String? = null,
    @SerialName("birth_date") val birthDate: String? = null,
    val gender: String? = null,
    val married: Boolean? = null,
    @SerialName("telegram_username") val telegramUsername: String? = null,
    @SerialName("whatsapp_on_phone") val whatsappOnPhone: Boolean = false,
    @SerialName("created_at") val createdAt: String? = null,
)
