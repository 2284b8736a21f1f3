package com.valletec.notify

// событие о заказе: показывается системным уведомлением
sealed interface OrderEvent {
    /**
     * OrderAlerts hashes this to get the notification id.
     */
    val orderId: String
    val orderNumber: Int

    data class NewOrder(
        override val orderId: String,
        override val orderNumber: Int,
        val totalTiyin: Int,
    ) : OrderEvent

    // paymentMethod нужен для метки статуса — см. orderStatusLabelRes
    data class StatusChanged(
        override val orderId: String,
        override val orderNumber: Int,
        val status: String,
        val paymentMethod: String,
    ) : OrderEvent
}
