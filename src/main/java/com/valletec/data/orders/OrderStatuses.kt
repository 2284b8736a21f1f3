package com.valletec.data.orders

/**
 * Терминальные статусы заказа.
 */
val TERMINAL_ORDER_STATUSES = setOf("paid", "cancelled_by_client", "rejected_by_seller")
