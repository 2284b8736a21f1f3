/*
 * Serializable request body carrying a phone number and its one-time code.
 */
package com.valletec.data.auth.dto

import kotlinx.serialization.Serializable

@Serializable
data class OtpVerifyRequest(val phone: String, val code: String)
