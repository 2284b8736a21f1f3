/*
 * List screen state: fetched orders, a loading flag and an optional error.
 */
package com.valletec.ui.orders

import com.valletec.data.orders.dto.OrderListItem

data class OrdersListUiState(
    val items: List<OrderListItem> = emptyList(),
    val loading: Boolean = false,
    val error: Int? = null,
)
