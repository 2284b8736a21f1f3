package com.valletec.ui.qr

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.valletec.R
import com.valletec.data.me.MeApi
import com.valletec.data.me.dto.MyQr
import com.valletec.notify.AppVisibility
import com.valletec.ui.requestErrorMessage
import com.valletec.ui.format.parseInstantMillis

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Перезагрузка QR идёт в корутине, которая перед каждым запросом ждёт awaitVisible:
 * пока приложение свёрнуто, api.qr() не вызывается.
 *
 * Интервал подтягивается к expiresAt, но держится в пределах [MIN_DELAY_MS]..[REFRESH_MS],
 * чтобы при истёкшем или нераспознанном expiresAt цикл не крутился вхолостую.
 */
class MyQrViewModel(
    private val api: MeApi,
    private val visibility: AppVisibility,
    private val now: () -> Long = System::currentTimeMillis,
) : ViewModel() {

    private val _state = MutableStateFlow(MyQrUiState())
    val state: StateFlow<MyQrUiState> = _state.asStateFlow()
    private var refreshJob: Job? = null

    fun start() {
        // A running loop is reused, so repeated start calls never launch a second refresh loop.
        if (refreshJob?.isActive == true) return
        refreshJob = viewModelScope.launch {
            while (isActive) {
                visibility.awaitVisible()
                runCatching { api.qr() }.fold(
                    onSuccess = { qr ->
                        _state.update { it.copy(qr = qr, error = null) }
                    },
                    onFailure = { error ->
                        // A request cancelled by stop() is passed on, so it shows no error.
                        if (error is CancellationException) throw error
                        // A still-valid QR stays on screen; otherwise it is replaced by the error
                        _state.update {
                            // An expiresAt that fails to parse counts as expired, so that QR is
                            // replaced by the error.
                            if (it.qr == null || it.qr.expired()) {
                                MyQrUiState(error = requestErrorMessage(error, R.string.qr_error_load))
                            } else {
                                it
                            }
                        }
                    },
                )
                // Reads state after the update, so after a failed load a kept QR still drives the
                // delay.
                delay(nextDelayMs(_state.value.qr))
            }
        }
    }

    fun stop() {
        refreshJob?.cancel()
        // Cleared so the next start launches a fresh loop.
        refreshJob = null
    }

    override fun onCleared() = stop()

    private fun nextDelayMs(qr: MyQr?): Long {
        // E.g. expiry 30 s ahead gives 30_000; 5 s past gives -5_000, raised to 1_000; no QR or an
        // unparsable expiry gives 60_000.
        val remaining = qr?.expiresAt?.let { parseInstantMillis(it) }?.let { it - now() } ?: REFRESH_MS
        return remaining.coerceIn(MIN_DELAY_MS, REFRESH_MS)
    }

    private fun MyQr.expired(): Boolean {
        val expiry = parseInstantMillis(expiresAt) ?: return true
        return now() >= expiry
    }

    private companion object {
        const val MIN_DELAY_MS = 1_000L
        const val REFRESH_MS = 60_000L
    }
}
