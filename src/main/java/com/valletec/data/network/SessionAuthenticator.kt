package com.valletec.data.network

import com.valletec.data.SessionExpiredBus
import com.valletec.data.SessionKind
import com.valletec.data.SessionRepository
import com.valletec.data.auth.GuestSession

import kotlinx.coroutines.runBlocking

import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * Recovers from an expired credential by discriminating on WHO it belonged to.
 * A guest session is renewed and the request retried with the fresh token. A
 * USER credential is never replaced: it is cleared and the session-expired
 * signal is reported.
 */
class SessionAuthenticator(
    private val session: SessionRepository,
    private val sessionExpired: SessionExpiredBus,
    private val guestSession: () -> GuestSession,
) : Authenticator {
    override fun authenticate(
        route: Route?,
        response: Response,
    ): Request? {
        // Without this, a credential that 401s on retry loops forever instead
        // of failing the call that triggered it.
        if (response.priorResponse != null) return null

        return runBlocking {
            when (session.kind()) {
                // With no session there is nothing to renew, so the 401 goes back to the caller.
                null -> null
                SessionKind.GUEST -> {
                    // A failed renewal is swallowed. The retry then uses whatever token is stored,
                    // or gives up if there is none.
                    runCatching { guestSession().renew() }
                    // The retry uses the stored token, not renew()'s return value.
                    session.get()?.let { fresh ->
                        response.request.newBuilder()
                            .header("Authorization", "Bearer $fresh")
                            .build()
                    }
                }
                SessionKind.USER -> {
                    // Drop the stale credential and notify listeners.
                    session.clear()
                    sessionExpired.report()
                    // Returning null hands the 401 back to the caller.
                    null
                }
            }
        }
    }
}
