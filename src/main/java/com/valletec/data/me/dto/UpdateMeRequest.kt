/*
 * Serializable body with an optional locale and SMS-notification flag; the flag uses the JSON key
 * sms_notifications.
 */
package com.valletec.data.me.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UpdateMeRequest(
    val locale: String? = null,
    @SerialName("sms_notifications") val smsNotifications: Boolean? = null
)
