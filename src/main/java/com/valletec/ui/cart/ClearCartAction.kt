/*
 * Wraps CartViewModel.clearCart as a no-argument callback for UI event handlers.
 */
package com.valletec.ui.cart

internal class ClearCartAction(
    private val viewModel: CartViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.clearCart()
    }
}
