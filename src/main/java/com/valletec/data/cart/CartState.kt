/*
 * Holds a cart tied to one business, with count and subtotal recomputed from items on each read.
 */
package com.valletec.data.cart

/**
 * Корзина привязана к одному заведению.
 */
data class CartState(
    val businessId: String? = null,
    val businessName: String = "",
    val posId: String? = null,
    val posName: String = "",
    val tableId: String? = null,
    /** URL обложки заведения. */
    val businessImageUrl: String? = null,
    val items: List<CartItem> = emptyList(),
) {
    val isEmpty: Boolean get() = items.isEmpty()

    /**
     * Sums quantities rather than lines, so one item with quantity 3 counts as 3.
     */
    val totalCount: Int get() = items.sumOf { it.quantity }

    /**
     * Each line adds price times quantity, e.g. 1500 tiyin × 2 = 3000.
     */
    val subtotalTiyin: Int get() = items.sumOf { it.priceTiyin * it.quantity }
}
