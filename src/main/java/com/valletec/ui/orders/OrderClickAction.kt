package com.valletec.ui.orders

import com.valletec.data.orders.dto.OrderListItem

// Click callback for a list item: forwards the order's id to onOrderClick.
internal class OrderClickAction(
    private val onOrderClick: (String) -> Unit,
    private val order: OrderListItem,
) : () -> Unit {
    /**
     * Forwards the id of the item captured when this was built.
     */
    override fun invoke() {
        onOrderClick(order.id)
    }
}
