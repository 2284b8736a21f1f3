/*
 * Looks up the row's item by index, then hands OrderCard a remembered callback carrying that
 * item's id.
 */
package com.valletec.ui.orders

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.valletec.data.orders.dto.OrderListItem

// Renders one row of the orders list as an OrderCard.
internal class OrderItemContent(
    private val items: List<OrderListItem>,
    private val onOrderClick: (String) -> Unit,
) {
    @Composable
    fun LazyItemScope.OrderItem(index: Int) {
        // Index must lie within items, or this throws.
        val item = items[index]
        // Rebuilt only when onOrderClick or the item changes.
        val onClick = remember(onOrderClick, item) { OrderClickAction(onOrderClick, item) }
        OrderCard(item, onClick)
    }
}
