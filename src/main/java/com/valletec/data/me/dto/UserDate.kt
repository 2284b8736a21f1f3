/*
 * Serializable dated entry with id and title; yearly becomes true when absent.
 */
package com.valletec.data.me.dto

import kotlinx.serialization.Serializable

@Serializable
data class UserDate(
    val id: String,
    val title: String,
    val date: String,
    val yearly: Boolean = true
)
