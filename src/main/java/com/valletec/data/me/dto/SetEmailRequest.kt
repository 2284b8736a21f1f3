/*
 * Serializable payload holding a single email string, which cannot be null.
 */
package com.valletec.data.me.dto

import kotlinx.serialization.Serializable

@Serializable
data class SetEmailRequest(val email: String)
