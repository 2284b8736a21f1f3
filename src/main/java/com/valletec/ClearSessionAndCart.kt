package com.valletec

import com.valletec.data.SessionRepository
import com.valletec.data.cart.CartRepository

/**
 * Вихід: скидає сесію, потім поточний кошик.
 */
suspend fun clearSessionAndCart(session: SessionRepository, cart: CartRepository) {
    // The session goes first; if clearing it throws, the cart is left uncleared.
    session.clear()
    cart.clear()
}
