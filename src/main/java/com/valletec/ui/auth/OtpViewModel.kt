/*
 * Drives the one-time-code screen: it holds an OtpUiState in a StateFlow, sends resend and verify
 * calls through AuthApi, and on a successful verify stores the returned token in SessionRepository
 * as a USER session. A resend countdown starts when the view model is built and again after each
 * accepted resend. While the countdown runs or a resend is in flight, resend does nothing. Errors
 * are string resource ids with an optional numeric argument, and editing the code clears both.
 */
package com.valletec.ui.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valletec.R
import com.valletec.data.SessionKind
import com.valletec.data.SessionRepository
import com.valletec.data.auth.AuthApi
import com.valletec.data.auth.dto.OtpRequest
import com.valletec.data.auth.dto.OtpVerifyRequest
import com.valletec.data.me.AppLocales
import com.valletec.ui.errorCode
import com.valletec.ui.requestErrorMessage
import com.valletec.ui.responseErrorMessage
import com.valletec.ui.throttledMessage
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Exact digit count that verify accepts; onCodeChange also cuts input to this length.
 */
const val OTP_LENGTH = 6

/**
 * Default number of seconds before resend is allowed again.
 */
const val RESEND_DELAY_SECONDS = 60

class OtpViewModel(
    private val api: AuthApi,
    private val session: SessionRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(OtpUiState())
    val state: StateFlow<OtpUiState> = _state.asStateFlow()

    init {
        startResendCountdown()
    }

    fun resend(phone: String) {
        val current = _state.value
        // Returns early while the countdown runs or a request is pending, so a double tap sends
        // only one request.
        if (current.resendIn > 0 || current.resending) return

        viewModelScope.launch {
            _state.update { it.copy(resending = true, error = null, errorArg = null) }
            val response = runCatching { api.requestOtp(OtpRequest(phone, AppLocales.effective())) }
            // Computed once, outside update, because update's lambda may run more than once and
            // the value is reused below to pick the countdown length.
            val throttled = response.getOrNull()?.let { throttledMessage(it) }
            _state.update { current ->
                response.fold(
                    onSuccess = { res ->
                        if (res.isSuccessful) {
                            current.copy(resending = false)
                        } else {
                            // A throttle message, when present, replaces the status-based message,
                            // and its amount fills errorArg.
                            current.copy(
                                resending = false,
                                error = throttled?.message
                                    ?: responseErrorMessage(res.code(), R.string.auth_error_send_code),
                                errorArg = throttled?.amount,
                            )
                        }
                    },
                    onFailure = { throwable ->
                        current.copy(
                            resending = false,
                            error = requestErrorMessage(throwable, R.string.auth_error_send_code),
                        )
                    },
                )
            }
            // Reads the state just written. Success restarts the full countdown. A failure
            // restarts it only when throttledMessage supplies seconds; otherwise resend stays
            // available at once.
            if (_state.value.error == null) {
                startResendCountdown()
            } else {
                throttled?.seconds?.let { startResendCountdown(it) }
            }
        }
    }

    /**
     * Counts resendIn down once per second until it reaches 0. For example, 3 becomes 2, 1 and
     * then 0 over three seconds, and the loop ends. The guard in resend keeps a second loop from
     * starting while one is still counting.
     */
    private fun startResendCountdown(seconds: Int = RESEND_DELAY_SECONDS) {
        viewModelScope.launch {
            _state.update { it.copy(resendIn = seconds) }
            while (_state.value.resendIn > 0) {
                delay(1_000)
                _state.update { it.copy(resendIn = it.resendIn - 1) }
            }
        }
    }

    fun onCodeChange(value: String) {
        // Keeps only digits and caps the length, so "12-34 5678" becomes "123456".
        val digits = value.filter { it.isDigit() }.take(OTP_LENGTH)
        _state.update { it.copy(code = digits, error = null, errorArg = null) }
    }

    fun verify(phone: String) {
        val current = _state.value
        // A code of the wrong length fails here without any network call.
        if (current.code.length != OTP_LENGTH) {
            _state.update { it.copy(error = R.string.otp_error_length) }
            return
        }

        viewModelScope.launch {
            _state.update { it.copy(loading = true, error = null, errorArg = null) }
            try {
                // Sends the code captured before launch, not any later edit.
                val response = api.verifyOtp(OtpVerifyRequest(phone = phone, code = current.code))
                val body = response.body()
                if (response.isSuccessful && body != null) {
                    // session.save is called before verified becomes true.
                    session.save(body.token, SessionKind.USER)
                    _state.update { it.copy(loading = false, verified = true) }
                } else {
                    val throttled = throttledMessage(response)
                    _state.update {
                        it.copy(
                            loading = false,
                            error = if (errorCode(response) == "invalid_code") {
                                R.string.otp_error_invalid_code
                            } else {
                                throttled?.message
                                    ?: responseErrorMessage(response.code(), R.string.otp_error_verify_failed)
                            },
                            errorArg = throttled?.amount,
                        )
                    }
                }
            } catch (throwable: Throwable) {
                // Handles exceptions from the request or from saving the session. errorArg keeps
                // the null value set at the start of this call.
                _state.update {
                    it.copy(
                        loading = false,
                        error = requestErrorMessage(throwable, R.string.otp_error_verify_failed),
                    )
                }
            }
        }
    }
}
