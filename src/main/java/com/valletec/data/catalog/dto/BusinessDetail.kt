package com.valletec.data.catalog.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// ── Один бизнес — расширенный вид (with POS) ────────

@Serializable
data class BusinessDetail(
    val id: String,
    val name: String,
    val description: String,
    val category: String,
    @SerialName("loyalty_discount_percent") val loyaltyDiscountPercent: Int? = null,
    @SerialName("working_hours") val workingHours: String? = null,
    /** Обложка (full + thumb). Может быть null. */
    @SerialName("image_url") val imageUrl: String? = null,
    @SerialName("thumb_url") val thumbUrl: String? = null,
    val poses: List<Pos>,
)
