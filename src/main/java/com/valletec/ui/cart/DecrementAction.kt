/*
 * A no-argument callback that calls CartViewModel.decrement with the captured item's product id.
 */
package com.valletec.ui.cart

import com.valletec.data.cart.CartItem

internal class DecrementAction(
    private val viewModel: CartViewModel,
    private val item: CartItem,
) : () -> Unit {
    override fun invoke() {
        viewModel.decrement(item.productId)
    }
}
