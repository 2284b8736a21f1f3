/*
 * Turns a per-item content-type function into an index-based one by looking up items[index] first.
 */
package com.valletec.ui.cart

internal class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
