package com.valletec

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.flow.FlowCollector

/**
 * На кожну подію завершення сесії показує довгий тост з [sessionExpiredMessage].
 */
internal class SessionExpiredCollector(
    private val context: Context,
    private val sessionExpiredMessage: String,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // Toast needs a Looper thread, so this flow should be collected on the main thread.
        Toast.makeText(context, sessionExpiredMessage, Toast.LENGTH_LONG).show()
    }
}
