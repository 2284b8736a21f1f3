package com.valletec.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Signals that the current session was rejected, so an observer can route to the login screen.
 */
class SessionExpiredBus {
    /**
     * Events are dropped when nobody is collecting, and tryEmit drops one when the single buffer
     * slot is still full.
     */
    private val _expired = MutableSharedFlow<Unit>(replay = 0, extraBufferCapacity = 1)

    /** Emits once per [report]; never replays old events. */
    val expired: Flow<Unit> = _expired.asSharedFlow()

    /** Emit one session-expired event. `tryEmit` never suspends, so it's safe from any thread. */
    fun report() {
        _expired.tryEmit(Unit)
    }
}
