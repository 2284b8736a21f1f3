package com.valletec.data.catalog.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Summary business record. */
@Serializable
data class BusinessSummary(
    val id: String,
    val name: String,
    val description: String,
    val category: String,
    @SerialName("working_hours") val workingHours: String? = null,
    @SerialName("image_url") val imageUrl: String? = null,
    @SerialName("thumb_url") val thumbUrl: String? = null,
)
