package com.valletec.ui.orders

// Retry callback that reloads the orders list.
internal class OrdersListLoadReference(private val receiver: OrdersListViewModel) : () -> Unit {
    /**
     * Each call launches a new load. Repeated calls are not merged.
     */
    override fun invoke() {
        receiver.load()
    }
}
