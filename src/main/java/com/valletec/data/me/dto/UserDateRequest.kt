/*
 * Serializable title, date and yearly flag, all required and without an id.
 */
package com.valletec.data.me.dto

import kotlinx.serialization.Serializable

@Serializable
data class UserDateRequest(
    val title: String,
    val date: String,
    val yearly: Boolean
)
