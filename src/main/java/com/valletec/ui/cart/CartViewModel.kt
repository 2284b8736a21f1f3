/*
 * Holds the cart screen's state: the repository's cart, a server-priced order preview and the
 * checkout status. Every cart change, and every retry, goes through combine and debounce into
 * loadPreview. collectLatest cancels a preview request that is still running when a newer snapshot
 * arrives. placeOrder builds the same kind of request, ensures a guest session, then creates the
 * order. On success it clears the cart and sets a placed value that the UI must reset with
 * consumeNavigation.
 */
package com.valletec.ui.cart

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valletec.R
import com.valletec.data.auth.GuestSession
import com.valletec.data.cart.CartRepository
import com.valletec.data.cart.CartState
import com.valletec.data.orders.FULFILMENT_PICKUP
import com.valletec.data.orders.OrdersApi
import com.valletec.data.orders.dto.CreateOrderRequest
import com.valletec.data.orders.dto.OrderItemRequest
import com.valletec.ui.errorCode
import com.valletec.ui.requestErrorMessage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Cart edits that come closer together than 300 ms collapse into one preview request, sent for the
 * last snapshot.
 */
private const val PREVIEW_DEBOUNCE_MS = 300L

class CartViewModel(
    private val cart: CartRepository,
    private val ordersApi: OrdersApi,
    private val guestSession: GuestSession,
) : ViewModel() {
    val cartState: StateFlow<CartState> = cart.state

    private val _preview = MutableStateFlow(PreviewState())
    val preview: StateFlow<PreviewState> = _preview.asStateFlow()

    private val _checkout = MutableStateFlow(CheckoutState())
    val checkout: StateFlow<CheckoutState> = _checkout.asStateFlow()

    /** Способ оплаты: по умолчанию «Оплата на кассе». */
    private val _paymentMethod = MutableStateFlow("till")
    val paymentMethod: StateFlow<String> = _paymentMethod.asStateFlow()

    // Ретрай-триггер: инкремент пере-запускает дебаунс с текущим снимком корзины.
    private val previewAttempts = MutableStateFlow(0)

    init {
        // The collection runs for as long as viewModelScope lives. Because combine needs a value
        // from both flows, previewAttempts starts at 0 so the first preview is not held back.
        viewModelScope.launch {
            cart.state
                .combine(previewAttempts) { state, _ -> state }
                .debounce(PREVIEW_DEBOUNCE_MS)
                .collectLatest { state -> loadPreview(state) }
        }
    }

    fun increment(productId: String) = cart.increment(productId)

    fun decrement(productId: String) = cart.decrement(productId)

    fun remove(productId: String) = cart.remove(productId)

    fun clearCart() = cart.clear()

    /**
     * A StateFlow skips values equal to its current one, so re-sending the same cart state would
     * not emit again. Bumping this counter makes combine emit the current cart state once more.
     */
    fun retryPreview() = previewAttempts.update { it + 1 }

    fun selectPaymentMethod(method: String) {
        _paymentMethod.value = method
    }

    /**
     * Оформление самовывоза: гостевая сессия → create.
     */
    fun placeOrder(comment: String) {
        // When no order can be built, nothing is launched and checkout state stays unchanged.
        val request = orderRequest(cart.state.value, comment) ?: return
        viewModelScope.launch {
            // A previous checkout error is cleared before the new attempt.
            _checkout.update { it.copy(placing = true, error = null) }
            runCatching {
                guestSession.ensure()
                ordersApi.create(request)
            }.onSuccess { order ->
                cart.clear()
                // placed is set only after the order exists, and it carries the id and payment
                // method returned by the server.
                _checkout.update {
                    it.copy(
                        placing = false,
                        placed = PlacedOrder(order.id, order.paymentMethod),
                    )
                }
            }.onFailure { t ->
                _checkout.update {
                    it.copy(
                        placing = false,
                        error = orderErrorMessage(t, R.string.cart_error_checkout),
                    )
                }
            }
        }
    }

    /** Сбрасывает навигационный сигнал после перехода на экран заказа. */
    fun consumeNavigation() {
        // placed is a one-shot signal. Without this reset, navigation would fire again on the
        // next collection.
        _checkout.update { it.copy(placed = null) }
    }

    private suspend fun loadPreview(snapshot: CartState) {
        val request = orderRequest(snapshot, "")
        if (request == null) {
            // Заказ собрать нельзя — превью сбрасывается без запроса.
            _preview.value = PreviewState()
            return
        }
        // update with copy keeps the last preview visible while the new one loads.
        _preview.update { it.copy(loading = true, error = null) }
        try {
            guestSession.ensure()
            val preview = ordersApi.preview(request)
            _preview.value = PreviewState(loading = false, preview = preview)
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            // The whole state is replaced, so a stale preview is not shown next to the error.
            _preview.value = PreviewState(
                error = orderErrorMessage(t, R.string.cart_error_preview),
            )
        }
    }

    // null — заказ нельзя собрать: нет точки в корзине или корзина пуста.
    // Используется и для preview, и для create.
    private fun orderRequest(snapshot: CartState, comment: String): CreateOrderRequest? {
        // For example, a cart with items but a null posId yields null, and the preview resets.
        val businessId = snapshot.businessId ?: return null
        val posId = snapshot.posId ?: return null
        if (snapshot.items.isEmpty()) return null
        // tableId passes through even when null. A comment of "  " trims to blank and is sent as
        // null. The payment method is read at the moment the request is built.
        return CreateOrderRequest(
            businessId = businessId,
            posId = posId,
            tableId = snapshot.tableId,
            fulfilment = FULFILMENT_PICKUP,
            paymentMethod = _paymentMethod.value,
            comment = comment.trim().takeIf { it.isNotBlank() },
            items = snapshot.items.map { OrderItemRequest(it.productId, it.quantity) },
        )
    }

    /**
     * The three point-unavailable codes share one message. Any other code goes to
     * requestErrorMessage with the given fallback.
     */
    private fun orderErrorMessage(t: Throwable, fallback: Int): Int = when (errorCode(t)) {
        "table_unavailable", "business_unavailable", "pos_unavailable" ->
            R.string.cart_error_point_unavailable
        "product_unavailable" -> R.string.cart_error_unavailable
        "business_not_taking_orders" -> R.string.cart_error_not_taking_orders
        else -> requestErrorMessage(t, fallback)
    }
}
