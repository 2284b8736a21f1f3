package com.valletec.data.orders.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Payment state strings. */
const val PAYMENT_CREATED = "created"
/**
 * Payment.status stays a plain String, so states other than these constants still decode without
 * error.
 */
const val PAYMENT_SUCCEEDED = "succeeded"

/**
 * Payment state. Money is integer tiyin. [paidAt] and [expiresAt] are optional.
 */
@Serializable
data class Payment(
    val id: String,
    val status: String,
    @SerialName("amount_tiyin") val amountTiyin: Int,
    @SerialName("paid_at") val paidAt: String? = null,
    @SerialName("expires_at") val expiresAt: String? = null,
)
