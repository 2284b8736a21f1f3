/*
 * Reply body for a resolved code: type and business_id are required, while pos_id and table_id
 * default to null when absent.
 */
package com.valletec.data.resolve.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ResolveResult(
    val type: String,
    @SerialName("business_id") val businessId: String,
    @SerialName("pos_id") val posId: String? = null,
    @SerialName("table_id") val tableId: String? = null,
)
