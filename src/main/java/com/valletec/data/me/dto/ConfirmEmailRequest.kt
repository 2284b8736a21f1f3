/*
 * Serializable request body carrying one confirmation code, stored under the serialized key code.
 */
package com.valletec.data.me.dto

import kotlinx.serialization.Serializable

@Serializable
data class ConfirmEmailRequest(val code: String)
