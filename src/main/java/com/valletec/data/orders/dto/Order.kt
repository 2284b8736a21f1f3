/*
 * Holds one order decoded from JSON with kotlinx.serialization, mapping snake_case keys onto
 * camelCase properties. Amounts are whole tiyin integers, and timestamps stay as raw strings.
 */
package com.valletec.data.orders.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing optional key takes the default shown here, so customerTotalTiyin falls back to the
 * already decoded totalTiyin. For example, total_tiyin 15000 with no customer_total_tiyin gives
 * 15000. A missing key that has no default, such as items or created_at, makes decoding throw.
 */
@Serializable
data class Order(
    val id: String,
    val number: Int,
    val status: String,
    @SerialName("business_id") val businessId: String,
    @SerialName("business_name") val businessName: String,
    @SerialName("pos_id") val posId: String,
    @SerialName("pos_name") val posName: String,
    @SerialName("subtotal_tiyin") val subtotalTiyin: Int,
    @SerialName("discount_percent") val discountPercent: Int? = null,
    @SerialName("discount_tiyin") val discountTiyin: Int,
    @SerialName("total_tiyin") val totalTiyin: Int,
    val charges: List<Charge> = emptyList(),
    @SerialName("customer_total_tiyin") val customerTotalTiyin: Int = totalTiyin,
    @SerialName("table_label") val tableLabel: String? = null,
    val fulfilment: String = "pickup",
    @SerialName("payment_method") val paymentMethod: String = "till",
    val comment: String? = null,
    @SerialName("rejection_reason") val rejectionReason: String? = null,
    @SerialName("created_at") val createdAt: String,
    @SerialName("accepted_at") val acceptedAt: String? = null,
    @SerialName("started_at") val startedAt: String? = null,
    @SerialName("ready_at") val readyAt: String? = null,
    @SerialName("paid_at") val paidAt: String? = null,
    @SerialName("cancelled_at") val cancelledAt: String? = null,
    @SerialName("rejected_at") val rejectedAt: String? = null,
    val payment: Payment? = null,
    val items: List<OrderItem>,
)
