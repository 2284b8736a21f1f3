package com.valletec.data.orders.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Payment session. Money is integer tiyin. [payUrl] is the payment page address.
 */
@Serializable
data class PaymentSession(
    val id: String,
    val status: String,
    @SerialName("amount_tiyin") val amountTiyin: Int,
    val currency: String,
    @SerialName("pay_url") val payUrl: String,
    @SerialName("expires_at") val expiresAt: String,
)
