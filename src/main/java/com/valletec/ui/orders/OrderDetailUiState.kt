/*
 * Immutable state for an order detail screen, with separate progress and error fields for loading,
 * cancelling and starting payment.
 */
package com.valletec.ui.orders

import com.valletec.data.orders.dto.Order
import com.valletec.data.orders.dto.PaymentSession

data class OrderDetailUiState(
    val order: Order? = null,
    val loading: Boolean = false,
    val error: Int? = null,
    val cancelling: Boolean = false,
    val cancelError: Int? = null,
    val paymentSession: PaymentSession? = null,
    val startingPayment: Boolean = false,
    val paymentsUnavailable: Boolean = false,
    val paymentError: Int? = null,
    val payUrlToOpen: String? = null,
)
