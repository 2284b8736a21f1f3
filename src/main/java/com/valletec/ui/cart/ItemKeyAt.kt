/*
 * An index-based key lookup that fetches items[index] and passes it to the key function.
 */
package com.valletec.ui.cart

internal class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any = key(items[index])
}
