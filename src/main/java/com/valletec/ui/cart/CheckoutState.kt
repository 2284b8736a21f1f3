/*
 * Immutable checkout state; the defaults describe no placement in progress, no placed order and no
 * error.
 */
package com.valletec.ui.cart

data class CheckoutState(
    val placing: Boolean = false,
    val placed: PlacedOrder? = null,
    val error: Int? = null,
)
