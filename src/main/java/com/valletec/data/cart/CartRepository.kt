/*
 * Holds one in-memory cart as a CartState inside a MutableStateFlow, exposed read-only through
 * state so observers see each new value. Every operation reads the current state, builds a new
 * immutable copy and assigns it back. The cart belongs to one business and point of sale, and in
 * add also to one table; changing any of these discards the items. Decrementing a line at quantity
 * 1 removes it.
 */
package com.valletec.data.cart

import com.valletec.data.catalog.dto.BusinessDetail
import com.valletec.data.catalog.dto.Pos
import com.valletec.data.menu.dto.MenuItem

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class CartRepository {
    private val _state = MutableStateFlow(CartState())
    val state: StateFlow<CartState> = _state.asStateFlow()

    /** Switch context — agar boshqa biznes/pos bo'lsa, savat reset. */
    fun selectPos(business: BusinessDetail, pos: Pos) {
        val cur = _state.value
        // Only business and pos ids are compared here, so a matching pos keeps its items and table
        // and just refreshes names and image.
        if (cur.businessId != business.id || cur.posId != pos.id) {
            _state.value = CartState(
                businessId = business.id,
                businessName = business.name,
                posId = pos.id,
                posName = pos.name,
                businessImageUrl = business.thumbUrl ?: business.imageUrl,
                items = emptyList(),
            )
        } else {
            _state.value = cur.copy(
                businessName = business.name,
                posName = pos.name,
                businessImageUrl = business.thumbUrl ?: business.imageUrl,
            )
        }
    }

    fun add(
        business: BusinessDetail,
        pos: Pos,
        item: MenuItem,
        tableId: String? = null,
    ) {
        var cur = _state.value
        // A different table counts as a new context: a cart for table "T1" is emptied when adding
        // with tableId null.
        if (cur.businessId != business.id || cur.posId != pos.id || cur.tableId != tableId) {
            cur = CartState(
                businessId = business.id,
                businessName = business.name,
                posId = pos.id,
                posName = pos.name,
                tableId = tableId,
                businessImageUrl = business.thumbUrl ?: business.imageUrl,
            )
        }
        val existing = cur.items.find { it.productId == item.productId }
        // Lines are keyed by productId, so a product already at quantity 2 goes to 3. Name and
        // price are kept from the first add.
        val newItems = if (existing != null) {
            cur.items.map {
                if (it.productId == item.productId) it.copy(quantity = it.quantity + 1) else it
            }
        } else {
            cur.items + CartItem(
                productId = item.productId,
                name = item.name,
                priceTiyin = item.priceTiyin,
                quantity = 1,
                imageUrl = item.thumbUrl ?: item.imageUrl,
            )
        }
        _state.value = cur.copy(items = newItems)
    }

    /**
     * An unknown productId leaves every line unchanged.
     */
    fun increment(productId: String) {
        _state.value = _state.value.copy(
            items = _state.value.items.map {
                if (it.productId == productId) it.copy(quantity = it.quantity + 1) else it
            }
        )
    }

    fun decrement(productId: String) {
        _state.value = _state.value.copy(
            items = _state.value.items.mapNotNull {
                if (it.productId == productId) {
                    // Quantity 3 becomes 2. Quantity 1 yields null, which mapNotNull drops,
                    // removing the line.
                    if (it.quantity > 1) it.copy(quantity = it.quantity - 1) else null
                } else it
            }
        )
    }

    fun remove(productId: String) {
        _state.value = _state.value.copy(
            items = _state.value.items.filter { it.productId != productId }
        )
    }

    /**
     * Resets to a default CartState, forgetting the business and pos as well as the items.
     */
    fun clear() { _state.value = CartState() }
}
