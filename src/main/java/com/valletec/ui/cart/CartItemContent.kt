/*
 * Draws one cart row for a lazy-list index, with the class itself serving as the composable item
 * lambda. It looks up the item, picks its price and remembers increment and decrement callbacks
 * keyed on the view model and item, so they are rebuilt only when either changes.
 */
package com.valletec.ui.cart

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.valletec.data.cart.CartItem
import com.valletec.data.orders.dto.OrderItem

internal class CartItemContent(
    private val items: List<CartItem>,
    private val pricedItems: Map<String, OrderItem>,
    private val viewModel: CartViewModel,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be inside items, or the list lookup throws.
        val item = items[index]
        // For example, a preview price of 15000 tiyin beats a cart price of 12000.
        CartItemRow(
            item = item,
            // The priced preview wins over the price stored in the cart.
            priceTiyin = pricedItems[item.productId]?.priceTiyin ?: item.priceTiyin,
            onIncrement = remember(viewModel, item) { IncrementAction(viewModel, item) },
            onDecrement = remember(viewModel, item) { DecrementAction(viewModel, item) },
        )
    }
}
