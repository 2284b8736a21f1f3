package com.valletec.notify

import com.valletec.data.SessionRepository
import com.valletec.data.network.nextPollDelayMs
import com.valletec.data.orders.OrdersApi
import com.valletec.data.orders.TERMINAL_ORDER_STATUSES
import com.valletec.data.orders.dto.OrderListItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.runningFold
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.transform

/**
 * Client-app [OrderEventSource]. Watches the customer's own orders and turns
 * each observed status change into an [OrderEvent.StatusChanged].
 *
 * ## Adaptive polling
 *
 * The loop polls on two base cadences:
 *
 *  - [ACTIVE_INTERVAL_MS] (10 s) while any order is in a non-terminal status,
 *  - [IDLE_INTERVAL_MS] (60 s) once every order is terminal or the order list
 *    is empty.
 *
 * The actual wait also depends on consecutive failures and the last error;
 * a successful request resets the failure count. See [nextPollDelayMs].
 *
 * [orders] exposes the live order list; it shares the *same* upstream as the
 * notification path, so an extra subscriber never starts a second request loop.
 *
 * When signed out, or when the app is not visible, the loop stays suspended
 * and makes no requests.
 */
class ClientOrderEventSource(
    private val api: OrdersApi,
    session: SessionRepository,
    visibility: AppVisibility,
    scope: CoroutineScope,
) : OrderEventSource {

    /**
     * Results of each poll, shared between all subscribers with the latest one
     * replayed. Polls only while a session exists and the app is visible.
     */
    val orders: Flow<Result<List<OrderListItem>>> =
        session.hasSessionFlow
            .combine(visibility.visible) { signedIn, visible -> signedIn && visible }
            .distinctUntilChanged()
            .flatMapLatest { if (it) poll() else emptyFlow() }
            .shareIn(
                scope = scope,
                started = SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS),
                replay = 1,
            )

    /** Status-change events derived from successful polls. */
    override val events: Flow<OrderEvent> =
        orders
            .mapNotNull { it.getOrNull() }
            // Diff against the running known-statuses map. Seeded empty, so the
            // first successful poll yields no events: it only populates the map,
            // and only a known order whose status later changes fires.
            .runningFold(KnownStatuses()) { known, items -> known.next(items) }
            .transform { known -> for (event in known.changes) emit(event) }

    /** One adaptive polling sequence; the delay tracks order status and failures. */
    private fun poll(): Flow<Result<List<OrderListItem>>> = flow {
        // Consecutive failed requests; 0 = the last one succeeded.
        var failures = 0
        while (true) {
            // A failed request is emitted as a failure instead of ending the flow, so polling
            // keeps going.
            val result = runCatching { api.list() }
            // Emitting before the delay lets subscribers see each result at once, not after the
            // wait.
            emit(result)
            // For example, three failed requests in a row pass 3; one success drops it back to 0.
            failures = if (result.exceptionOrNull() == null) 0 else failures + 1
            // A failed poll yields an empty list, so its base cadence is always the idle 60 s;
            // failures and the error then shape the actual wait.
            val items = result.getOrNull().orEmpty()
            // Any active order keeps the 10 s cadence, all-terminal or empty → 60 s.
            val hasActiveOrder = items.any { it.status !in TERMINAL_ORDER_STATUSES }
            val baseMs = if (hasActiveOrder) ACTIVE_INTERVAL_MS else IDLE_INTERVAL_MS
            delay(nextPollDelayMs(baseMs, failures, result.exceptionOrNull()))
        }
    }

    /** Tracks which orders are known and which transitions are event-worthy. */
    private data class KnownStatuses(
        val statuses: Map<String, String> = emptyMap(),
        val started: Boolean = false,
        val changes: List<OrderEvent> = emptyList(),
    ) {
        /**
         * changes holds only this step's diff and is replaced on every fold, so each event is
         * emitted once.
         */
        fun next(items: List<OrderListItem>): KnownStatuses {
            // The seed depends on started, not on an empty map. An empty first poll still counts
            // as the seed, and orders that show up later fire only once their status changes.
            val statusChanges = if (!started) {
                // Seed pass: the first successful poll, no events emitted.
                emptyList()
            } else {
                // Event-worthy change = a known order whose status differs. An
                // unknown order id is filtered out here.
                items.filter {
                    // An order first seen after the seed has no entry yet, so it is recorded
                    // without an event.
                    val known = statuses[it.id]
                    known != null && known != it.status
                }.map { OrderEvent.StatusChanged(it.id, it.number, it.status, it.paymentMethod) }
            }
            // Merged with +, so an order missing from a later poll keeps its last status. If it
            // comes back with a different status, that fires an event.
            return KnownStatuses(
                statuses = statuses + items.associate { it.id to it.status },
                started = true,
                changes = statusChanges,
            )
        }
    }

    private companion object {
        /** Base cadence while any order is in flight: 10 s. */
        const val ACTIVE_INTERVAL_MS = 10_000L

        /** Base cadence once every order is terminal or the list is empty: 60 s. */
        const val IDLE_INTERVAL_MS = 60_000L

        // Keep the shared upstream alive briefly after the last subscriber
        // leaves, then stop polling.
        const val STOP_TIMEOUT_MS = 5_000L
    }
}
