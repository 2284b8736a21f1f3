package com.valletec.ui.orders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valletec.R
import com.valletec.data.network.nextPollDelayMs
import com.valletec.data.orders.OrdersApi
import com.valletec.data.orders.TERMINAL_ORDER_STATUSES
import com.valletec.data.orders.dto.PaymentSession
import com.valletec.notify.AppVisibility
import com.valletec.ui.errorCode
import com.valletec.ui.format.parseInstantMillis
import com.valletec.ui.requestErrorMessage
import com.valletec.ui.responseErrorMessage
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Per-order detail screen state. Polls `GET /v1/orders/{id}`
 * ([POLL_INTERVAL_MS], or [PAYMENT_POLL_INTERVAL_MS] while a payment session
 * is live) for the current order/payment state, and drives the payment
 * lifecycle and cancellation.
 *
 * Polling waits for the app to be visible before each request. On an error
 * the last-known order stays in the state and the next delay is taken from
 * `nextPollDelayMs` with the number of consecutive failures; a successful
 * poll resets that count. [refresh] wakes the loop immediately instead of
 * waiting out the current delay.
 */
class OrderDetailViewModel(
    private val api: OrdersApi,
    private val visibility: AppVisibility,
) : ViewModel() {

    private val _state = MutableStateFlow(OrderDetailUiState())
    val state: StateFlow<OrderDetailUiState> = _state.asStateFlow()

    /** Live order polling runs only while started and in the foreground. */
    private var pollingJob: Job? = null

    /**
     * Consumed by the polling loop between requests ([Channel.CONFLATED] so
     * repeated requests coalesce into one wakeup).
     */
    internal val refreshRequests = Channel<Unit>(Channel.CONFLATED)

    /**
     * Set by [start] when the order wasn't loaded yet. The first successful,
     * non-terminal poll clears it and starts payment if the order is still
     * `new` and has no payment.
     */
    private var payOnLoad = false

    /**
     * Begins live-polling [id]; does nothing if polling is already running.
     * If the order isn't loaded yet, shows the loading state and remembers
     * [payNow] in [payOnLoad], so checkout starts after the first successful
     * poll — but only for a `new` order without a `payment`.
     */
    fun start(id: String, payNow: Boolean = false) {
        // A loop that ended on a terminal status or through cancel() is no longer active, so it
        // does not block a restart.
        if (pollingJob?.isActive == true) return
        if (_state.value.order == null) {
            // Set only before the first load. Once an order is shown, payNow is ignored.
            payOnLoad = payNow
            _state.update { it.copy(loading = true, error = null) }
        }
        pollingJob = viewModelScope.launch {
            // Starts from zero on every start(), since each call launches a new loop.
            var consecutiveFailures = 0
            while (isActive) {
                // Suspends here while the app is in the background, so no requests go out until it
                // is visible again.
                visibility.awaitVisible()
                val result = runCatching { api.get(id) }
                    .onSuccess { latest ->
                        _state.update {
                            it.copy(order = latest, loading = false, error = null)
                        }
                        consecutiveFailures = 0
                        // Once terminal it never transitions again — stop polling.
                        if (latest.status in TERMINAL_ORDER_STATUSES) return@launch
                        if (payOnLoad) {
                            payOnLoad = false
                            if (latest.status == "new" && latest.payment == null) {
                                // This reads the order from _state, which the update above already
                                // holds, so the id check there passes.
                                startPayment()
                            }
                        }
                    }
                    .onFailure { e ->
                        // Only a failed first load (nothing to show yet)
                        // surfaces an error; a failed poll after a successful
                        // load keeps the last-known order.
                        if (_state.value.order == null) {
                            _state.update {
                                it.copy(
                                    loading = false,
                                    error = requestErrorMessage(e, R.string.order_error_load),
                                )
                            }
                        }
                        // Failures count even after a successful load. They only stretch the delay
                        // and never surface an error.
                        consecutiveFailures += 1
                    }
                // This is computed after the state update above, so the cadence reflects the
                // payment just fetched: 5_000 ms while it is live, otherwise 10_000 ms.
                val nextIntervalMs =
                    if (paymentInFlight()) PAYMENT_POLL_INTERVAL_MS else POLL_INTERVAL_MS
                val delayMs = nextPollDelayMs(
                    nextIntervalMs,
                    consecutiveFailures,
                    result.exceptionOrNull(),
                )
                // A refresh() call wakes the loop early; otherwise the delay
                // elapses normally.
                withTimeoutOrNull(delayMs) { refreshRequests.receive() }
            }
        }
    }

    /** Requests an immediate poll (no-op effect if one is already pending). */
    fun refresh() {
        // A conflated channel always accepts the send while open, so repeated calls leave at most
        // one pending wakeup.
        refreshRequests.trySend(Unit)
    }

    /**
     * Opens a new payment session for the shown order. No-op without a loaded
     * order id or while another start request is in flight.
     *
     * On success caches the session and sets [OrderDetailUiState.payUrlToOpen] from
     * the `POST` response. On `payments_unavailable` flips
     * [OrderDetailUiState.paymentsUnavailable]; on any other error sets a
     * localizable [OrderDetailUiState.paymentError]. Refreshes the order
     * after any response from the backend.
     */
    fun startPayment() {
        val id = _state.value.order?.id ?: return
        if (_state.value.startingPayment) return
        viewModelScope.launch {
            _state.update { it.copy(startingPayment = true, paymentError = null) }
            try {
                val response = api.startPayment(id)
                val session = response.body()
                // A 2xx response with an empty body takes the error branch.
                if (response.isSuccessful && session != null) {
                    _state.update {
                        it.copy(
                            startingPayment = false,
                            paymentSession = session,
                            payUrlToOpen = session.payUrl,
                        )
                    }
                } else {
                    val code = errorCode(response)
                    when (code) {
                        "payments_unavailable" -> {
                            _state.update {
                                it.copy(
                                    startingPayment = false,
                                    paymentsUnavailable = true,
                                )
                            }
                        }
                        else -> {
                            val messageRes = when (code) {
                                "order_not_payable" -> R.string.order_error_not_payable
                                else -> responseErrorMessage(
                                    response.code(),
                                    R.string.order_error_payment,
                                )
                            }
                            _state.update {
                                it.copy(
                                    startingPayment = false,
                                    paymentError = messageRes,
                                )
                            }
                        }
                    }
                }
                // Only reached after a backend response. A thrown request error skips the refresh.
                refresh()
            } catch (e: Throwable) {
                _state.update {
                    it.copy(
                        startingPayment = false,
                        paymentError = requestErrorMessage(e, R.string.order_error_payment),
                    )
                }
            }
        }
    }

    /**
     * Resumes the payment session cached from a prior [startPayment] call if
     * it hasn't expired, rather than opening a new one; otherwise falls back
     * to [startPayment].
     */
    fun continuePayment() {
        val cached = _state.value.paymentSession
        // Reusing the cached session avoids opening a second payment session for the same order.
        if (cached != null && !cached.expired()) {
            _state.update { it.copy(payUrlToOpen = cached.payUrl) }
        } else {
            startPayment()
        }
    }

    /** Clears the pending pay URL once the screen has handled it. */
    fun consumePayUrl() {
        // The cached paymentSession is kept, so continuePayment can publish the same URL again.
        _state.update { it.copy(payUrlToOpen = null) }
    }

    /**
     * Cancels the shown order. A no-op without a loaded order id or while a
     * cancel request is already in flight. On success stops polling and shows
     * the order returned by the cancel call. On error sets a localizable
     * [OrderDetailUiState.cancelError]: `order_not_cancellable` gets its
     * own message and additionally refreshes the order; any other error gets
     * the generic cancel message.
     */
    fun cancel() {
        val id = _state.value.order?.id ?: return
        if (_state.value.cancelling) return
        viewModelScope.launch {
            _state.update { it.copy(cancelling = true, cancelError = null) }
            try {
                val updated = api.cancel(id)
                // Stop polling so a later poll doesn't replace the order
                // returned here.
                pollingJob?.cancel()
                _state.update { it.copy(cancelling = false, order = updated) }
            } catch (e: Throwable) {
                val notCancellable = errorCode(e) == "order_not_cancellable"
                _state.update {
                    it.copy(
                        cancelling = false,
                        cancelError = if (notCancellable) {
                            R.string.order_error_not_cancellable
                        } else {
                            requestErrorMessage(e, R.string.order_error_cancel)
                        },
                    )
                }
                // Re-fetch the order's current state.
                if (notCancellable) refresh()
            }
        }
    }

    override fun onCleared() {
        pollingJob?.cancel()
    }

    /** True while a payment session is "live" (created and not expired) — drives the faster poll interval. */
    private fun paymentInFlight(): Boolean {
        val current = _state.value
        val payment = current.order?.payment
        if (payment?.status != "created") return false
        // The order's own payment expiry wins over the cached session's. If neither is known, a
        // `created` payment counts as live and keeps the 5 s cadence.
        val expiresAt = payment.expiresAt ?: current.paymentSession?.expiresAt ?: return true
        return !expired(expiresAt)
    }

    private fun PaymentSession.expired(): Boolean = expired(expiresAt)

    private fun expired(expiresAt: String?): Boolean {
        // A missing or unparseable expiry counts as not expired, so such a session is both reused
        // by continuePayment and treated as live for polling.
        val expiresAtMs = expiresAt?.let { parseInstantMillis(it) } ?: return false
        return System.currentTimeMillis() >= expiresAtMs
    }

    private companion object {
        /** Order-status poll cadence. */
        const val POLL_INTERVAL_MS = 10_000L

        /** Tighter cadence while a created payment session is still open. */
        const val PAYMENT_POLL_INTERVAL_MS = 5_000L
    }
}
