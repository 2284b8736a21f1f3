package com.valletec.ui.cart

/**
 * The successful outcome of an order submission: the order [id] and the
 * [paymentMethod] it was placed with.
 */
data class PlacedOrder(
    val id: String,
    val paymentMethod: String
)
