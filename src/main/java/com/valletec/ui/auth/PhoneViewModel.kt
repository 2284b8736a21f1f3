/*
 * Drives the phone-number step of authentication: it keeps a PhoneUiState in a StateFlow and asks
 * AuthApi to send a one-time code. onPhoneChange filters typed text and resets error and
 * otpSentTo, so any edit after a send clears the sent marker. requestOtp checks and normalizes the
 * number, then in viewModelScope calls the API with the effective app locale. It records either
 * otpSentTo or an error string resource, with errorArg filled from a throttled response.
 */
package com.valletec.ui.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valletec.R
import com.valletec.data.auth.AuthApi
import com.valletec.data.auth.normalizePhone
import com.valletec.data.auth.dto.OtpRequest
import com.valletec.data.me.AppLocales
import com.valletec.ui.requestErrorMessage
import com.valletec.ui.responseErrorMessage
import com.valletec.ui.throttledMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PhoneViewModel(private val api: AuthApi) : ViewModel() {

    /**
     * Only this class writes the state; observers read it through the read-only state view below.
     */
    private val _state = MutableStateFlow(PhoneUiState())
    val state: StateFlow<PhoneUiState> = _state.asStateFlow()

    /** Keeps only digits / '+' and clears any earlier error or pending code request. */
    fun onPhoneChange(value: String) {
        _state.update {
            it.copy(
                phone = value.filter { c -> c.isDigit() || c == '+' },
                error = null,
                errorArg = null,
                otpSentTo = null,
            )
        }
    }

    fun requestOtp() {
        val raw = _state.value.phone
        // Blank input gets its own message and never reaches normalizePhone, and no request is
        // launched.
        if (raw.isBlank()) {
            _state.update { it.copy(error = R.string.auth_error_empty_phone) }
            return
        }
        // A null from normalizePhone means the number was rejected; run sets the error and return
        // exits requestOtp, so no coroutine starts.
        val phone = normalizePhone(_state.value.phone) ?: run {
            _state.update { it.copy(error = R.string.auth_error_invalid_phone) }
            return
        }
        viewModelScope.launch {
            // Loading is set and old errors are cleared inside the coroutine, before the
            // suspending API call.
            _state.update { it.copy(loading = true, error = null, errorArg = null) }
            try {
                val response = api.requestOtp(OtpRequest(phone, AppLocales.effective()))
                if (response.isSuccessful) {
                    // otpSentTo holds the normalized number, not the text the user typed.
                    _state.update { it.copy(loading = false, otpSentTo = phone) }
                } else {
                    // A throttled response supplies its own message and retry amount; otherwise
                    // errorArg stays null.
                    val throttled = throttledMessage(response)
                    _state.update {
                        it.copy(
                            loading = false,
                            error = throttled?.message
                                ?: responseErrorMessage(
                                    response.code(),
                                    R.string.auth_error_send_code,
                                ),
                            errorArg = throttled?.amount,
                        )
                    }
                }
            } catch (e: Throwable) {
                // A thrown request error keeps any earlier otpSentTo and errorArg.
                _state.update {
                    it.copy(
                        loading = false,
                        error = requestErrorMessage(e, R.string.auth_error_send_code),
                    )
                }
            }
        }
    }
}
