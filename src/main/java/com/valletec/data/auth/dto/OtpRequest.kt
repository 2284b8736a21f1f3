/*
 * Serializable payload pairing a phone with a locale; both are required.
 */
package com.valletec.data.auth.dto

import kotlinx.serialization.Serializable

@Serializable
data class OtpRequest(val phone: String, val locale: String)
