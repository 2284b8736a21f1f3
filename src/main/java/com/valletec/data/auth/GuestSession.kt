package com.valletec.data.auth

import com.valletec.data.SessionKind
import com.valletec.data.SessionRepository
import com.valletec.data.auth.dto.GuestSessionRequest
import com.valletec.data.me.AppLocales

/**
 * Secures an anonymous guest session: only fetches a fresh token when the store holds none,
 * otherwise reuses it.
 */
class GuestSession(
    private val api: AuthApi,
    private val session: SessionRepository,
) {
    /** Ensure a guest session exists: no-op when a token is already stored, otherwise mint one. */
    suspend fun ensure() {
        // Any stored token counts, including a signed-in user's, so ensure never replaces a user
        // session.
        if (session.get() != null) return
        renew()
    }

    /**
     * Unconditionally replace whatever token is stored with a fresh guest one.
     */
    suspend fun renew() {
        val response = api.guest(GuestSessionRequest(locale = AppLocales.effective()))
        // If the request throws, this save is never reached and the previously stored token stays
        // in place.
        session.save(response.token, SessionKind.GUEST)
    }
}
