/*
 * Serializable menu entry returned by the menu listing endpoint, with snake_case JSON keys mapped
 * to properties.
 */
package com.valletec.data.menu.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be missing from the JSON, but product_id, name and price_tiyin must
 * be present or decoding fails.
 */
@Serializable
data class MenuItem(
    @SerialName("product_id") val productId: String,
    val name: String,
    val description: String = "",
    val category: String = "",
    @SerialName("price_tiyin") val priceTiyin: Int,
    @SerialName("image_url") val imageUrl: String? = null,
    @SerialName("thumb_url") val thumbUrl: String? = null,
    // Доступна ли позиция (переключается через MenuApi.setAvailability).
    val available: Boolean = true,
)
