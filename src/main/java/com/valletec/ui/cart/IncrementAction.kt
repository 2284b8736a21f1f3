/*
 * A no-argument callback that calls CartViewModel.increment with the captured item's product id.
 */
package com.valletec.ui.cart

import com.valletec.data.cart.CartItem

internal class IncrementAction(
    private val viewModel: CartViewModel,
    private val item: CartItem,
) : () -> Unit {
    override fun invoke() {
        viewModel.increment(item.productId)
    }
}
