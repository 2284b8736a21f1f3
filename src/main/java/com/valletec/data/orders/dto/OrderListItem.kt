/*
 * Holds one order summary decoded from JSON, mapping snake_case keys onto properties.
 */
package com.valletec.data.orders.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys take defaults: tableLabel becomes null and paymentMethod "till"; other keys without
 * a default are required. totalTiyin must precede customerTotalTiyin, whose default reads it.
 */
@Serializable
data class OrderListItem(
    val id: String,
    val number: Int,
    val status: String,
    @SerialName("business_name") val businessName: String,
    @SerialName("pos_name") val posName: String,
    @SerialName("total_tiyin") val totalTiyin: Int,
    // Falls back to total_tiyin when the field is absent.
    @SerialName("customer_total_tiyin") val customerTotalTiyin: Int = totalTiyin,
    @SerialName("table_label") val tableLabel: String? = null,
    @SerialName("payment_method") val paymentMethod: String = "till",
    @SerialName("created_at") val createdAt: String,
)
