package com.valletec.ui.orders

import com.valletec.data.orders.dto.OrderListItem

// Adapts an item key extractor to an index-based one by looking the item up in [items].
internal class ItemsKeyAdapter(
    private val key: (OrderListItem) -> Any,
    private val items: List<OrderListItem>,
) : (Int) -> Any {
    /**
     * index must be within items, or this throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
