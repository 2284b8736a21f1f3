package com.valletec.data.orders.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Тело запроса на создание заказа.
 */
@Serializable
data class CreateOrderRequest(
    @SerialName("business_id") val businessId: String,
    @SerialName("pos_id") val posId: String,
    @SerialName("table_id") val tableId: String? = null,
    val fulfilment: String,
    @SerialName("payment_method") val paymentMethod: String,
    val comment: String? = null,
    val items: List<OrderItemRequest>,
)
