package com.valletec.ui.orders

import com.valletec.data.orders.dto.OrderListItem

// Adapts an item content-type extractor to an index-based one by looking the item up in [items].
internal class ItemsContentTypeAdapter(
    private val contentType: (OrderListItem) -> Any?,
    private val items: List<OrderListItem>,
) : (Int) -> Any? {
    /**
     * Same bounds rule as the key adapter. items is read on every call.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
