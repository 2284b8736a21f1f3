/*
 * Serializable response body whose only field is the token string from verification.
 */
package com.valletec.data.auth.dto

import kotlinx.serialization.Serializable

@Serializable
data class OtpVerifyResponse(val token: String)
