/*
 * Holds an order's price breakdown in tiyin, with its charges and items, read from snake_case JSON
 * keys by kotlinx.serialization.
 */
package com.valletec.data.orders.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * If the JSON has no customer_total_tiyin, the total_tiyin value is used; a missing
 * discount_percent becomes null and missing charges become an empty list.
 */
@Serializable
data class OrderPreview(
    @SerialName("subtotal_tiyin") val subtotalTiyin: Int,
    @SerialName("discount_percent") val discountPercent: Int? = null,
    @SerialName("discount_tiyin") val discountTiyin: Int,
    @SerialName("total_tiyin") val totalTiyin: Int,
    val charges: List<Charge> = emptyList(),
    @SerialName("customer_total_tiyin") val customerTotalTiyin: Int = totalTiyin,
    val items: List<OrderItem>,
)
