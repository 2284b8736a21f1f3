package com.valletec.data

import kotlinx.coroutines.flow.Flow

/**
 * Session store holding the bearer token together with its [SessionKind].
 */
interface SessionRepository {
    val hasSessionFlow: Flow<Boolean>

    /** True iff the current session is authenticated (a [SessionKind.USER], not a guest). */
    val isAuthedFlow: Flow<Boolean>

    /**
     * Emits `true` once a guest session has been renewed, so the UI can show a one-shot notice.
     * Stays `true` until [clearGuestRenewed].
     */
    val guestRenewedFlow: Flow<Boolean>

    suspend fun save(
        token: String,
        kind: SessionKind,
    )

    /**
     * A null here is what makes GuestSession.ensure fetch a new guest token.
     */
    suspend fun get(): String?

    /** The stored [SessionKind], or `null` when there's no session yet. */
    suspend fun kind(): SessionKind?

    /** Flip the [guestRenewedFlow] flag back to `false` after the notice has been shown. */
    suspend fun clearGuestRenewed()

    suspend fun clear()
}
