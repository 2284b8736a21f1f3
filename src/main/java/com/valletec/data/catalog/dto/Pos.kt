/*
 * Serializable Pos record; workingHours maps to the working_hours key and, unlike in
 * BusinessSummary, has no default, so decoding needs it.
 */
package com.valletec.data.catalog.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Pos(
    val id: String,
    val name: String,
    val address: String,
    @SerialName("working_hours") val workingHours: String,
)
