package com.valletec.ui.orders

// Yields null for every item.
internal object ItemsNullKey : (Any?) -> Any? {
    /**
     * Every item gets the same null, so no item is told apart.
     */
    override fun invoke(@Suppress("UNUSED_PARAMETER") item: Any?): Any? = null
}
