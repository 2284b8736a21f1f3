package com.valletec.data.orders.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Позиция заказа. */
@Serializable
data class OrderItem(
    @SerialName("product_id") val productId: String,
    val name: String,
    @SerialName("price_tiyin") val priceTiyin: Int,
    val quantity: Int,
)
