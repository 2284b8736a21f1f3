package com.valletec.data.cart

/** Lokalno korzina storage (single-source-of-truth). */
data class CartItem(
    val productId: String,
    val name: String,
    val priceTiyin: Int,
    val quantity: Int,
    val imageUrl: String? = null,
)
