/*
 * A key function that returns null for every item it is given.
 */
package com.valletec.ui.cart

internal object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
