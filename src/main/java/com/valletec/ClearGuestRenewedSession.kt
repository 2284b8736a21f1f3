package com.valletec

import com.valletec.data.SessionRepository

/**
 * Очищає позначку відновленої гостьової сесії.
 */
suspend fun clearGuestRenewedSession(session: SessionRepository) {
    // Suspends until the repository finishes, so callers resume only after the mark is cleared.
    session.clearGuestRenewed()
}
