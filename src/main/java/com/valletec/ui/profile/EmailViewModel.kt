/*
 * Runs the email-binding wizard: the user enters an address, it is sent through the repository,
 * and then the six-digit code from the letter is confirmed. Every action updates one immutable
 * EmailUiState held in a StateFlow that the UI observes. send either finishes at once, asks before
 * replacing a verified address, or calls post. post moves to the CODE step and starts a resend
 * pause, and confirm ends with done. The sending and confirming flags and the countdown stop
 * parallel requests and early resends.
 */
package com.valletec.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valletec.R
import com.valletec.data.me.MeRepository
import com.valletec.data.network.retryAfterSeconds
import com.valletec.ui.errorCode
import com.valletec.ui.requestErrorMessage
import com.valletec.ui.responseErrorMessage
import com.valletec.ui.throttledMessage
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Размер кода подтверждения в цифрах. */
const val EMAIL_CODE_LENGTH = 6

/** Пауза перед повторной отправкой письма, в секундах. */
private const val RESEND_DELAY_SECONDS = 60

/**
 * Мастер привязки email: ввод адреса → код из письма → готово.
 */
class EmailViewModel(private val repository: MeRepository) : ViewModel() {
    /**
     * Seeded once from the repository's current profile, so a stored email appears prefilled; with
     * no profile the address starts empty.
     */
    private val _state = MutableStateFlow(
        EmailUiState(address = repository.me.value?.email.orEmpty()),
    )
    val state: StateFlow<EmailUiState> = _state.asStateFlow()

    /**
     * Holds the single running resend timer, so a new countdown can cancel the old one instead of
     * two timers both decrementing waitSeconds.
     */
    private var countdown: Job? = null

    fun onAddressChange(value: String) = _state.update {
        it.copy(address = value)
    }

    fun send() {
        val address = _state.value.address.trim()
        if (address.isEmpty()) {
            _state.update { it.copy(error = R.string.email_error_empty) }
            return
        }
        // Order matters here. Resaving the unchanged verified address finishes without a request.
        // Only a different address triggers the replace prompt. An unverified current email is
        // simply overwritten through post.
        val current = repository.me.value
        if (current?.email == address && current.emailVerified) {
            // Сохранить подтверждённый же адрес — всё уже сделано.
            _state.update { it.copy(done = true) }
            return
        }
        if (current?.email != null && current.emailVerified) {
            // Подтверждённый адрес меняется только после явного согласия.
            _state.update { it.copy(confirmReplace = true) }
            return
        }
        post(address)
    }

    /**
     * Called after the user agrees in the replace prompt; it posts the address without repeating
     * send's checks.
     */
    fun confirmReplace() {
        _state.update { it.copy(confirmReplace = false) }
        post(_state.value.address.trim())
    }

    fun dismissReplace() = _state.update { it.copy(confirmReplace = false) }

    /** Отправка письма ещё раз — на тот же адрес. */
    fun resend() = post(_state.value.address.trim())

    /** Вернуться к вводу адреса. */
    fun changeAddress() = _state.update {
        it.copy(step = EmailStep.ADDRESS, code = "")
    }

    /**
     * For input "12a-3456789", the filter keeps "123456789" and take cuts it to "123456".
     */
    fun onCodeChange(value: String) = _state.update {
        it.copy(
            // Берём только цифры и не больше длины кода.
            code = value.filter(Char::isDigit).take(EMAIL_CODE_LENGTH),
        )
    }

    fun confirm() {
        val code = _state.value.code
        // Only a full six-digit code is sent, and a second tap while a request is in flight is
        // ignored.
        if (code.length != EMAIL_CODE_LENGTH || _state.value.confirming) return
        viewModelScope.launch {
            _state.update { it.copy(confirming = true) }
            runCatching { repository.confirmEmail(code) }
                .onSuccess { response ->
                    if (response.isSuccessful && response.body() != null) {
                        _state.update { it.copy(confirming = false, done = true) }
                    } else {
                        val throttle = throttledMessage(response)
                        _state.update {
                            // Server error codes pick a specific message. "no_email" also returns
                            // to the address step with the code cleared. Any other code falls back
                            // to the throttle text with its amount as errorArg, or to a generic
                            // message for the HTTP status.
                            when (errorCode(response)) {
                                "invalid_code" -> it.copy(
                                    confirming = false,
                                    error = R.string.email_error_invalid_code,
                                )
                                // Сервер не знает адреса — назад к вводу адреса.
                                "no_email" -> it.copy(
                                    step = EmailStep.ADDRESS, code = "", confirming = false,
                                    error = R.string.email_error_no_email,
                                )
                                else -> it.copy(
                                    confirming = false,
                                    error = throttle?.message
                                        ?: responseErrorMessage(response.code(), R.string.email_error_confirm),
                                    errorArg = throttle?.amount,
                                )
                            }
                        }
                    }
                }
                .onFailure { e ->
                    _state.update {
                        it.copy(confirming = false, error = requestErrorMessage(e, R.string.email_error_confirm))
                    }
                }
        }
    }

    private fun post(address: String) {
        // Both send and resend end here; nothing is posted while a send is running or while the
        // resend pause is above zero.
        if (_state.value.sending || _state.value.waitSeconds > 0) return
        viewModelScope.launch {
            _state.update { it.copy(sending = true) }
            runCatching { repository.setEmail(address) }
                .onSuccess { response ->
                    if (response.isSuccessful) {
                        // After each successful send, the code field and an earlier error are
                        // cleared and the 60-second resend pause starts.
                        _state.update { it.copy(step = EmailStep.CODE, code = "", sending = false, error = null, errorArg = null) }
                        startCountdown(RESEND_DELAY_SECONDS)
                    } else {
                        // After the state update, a parsable Retry-After header restarts the
                        // countdown, so the next post stays blocked for as long as the server
                        // asks.
                        val throttle = throttledMessage(response)
                        _state.update {
                            when (errorCode(response)) {
                                "email_taken" -> it.copy(sending = false, error = R.string.email_error_taken)
                                "invalid_email" -> it.copy(sending = false, error = R.string.email_error_invalid)
                                "send_failed" -> it.copy(sending = false, error = R.string.email_error_send_failed)
                                else -> it.copy(
                                    sending = false,
                                    error = throttle?.message
                                        ?: responseErrorMessage(response.code(), R.string.email_error_send),
                                    errorArg = throttle?.amount,
                                )
                            }
                        }
                        // Если сервер прислал Retry-After, отсчитываем его.
                        retryAfterSeconds(response.headers()["Retry-After"])?.let { startCountdown(it) }
                    }
                }
                .onFailure { e ->
                    _state.update {
                        it.copy(sending = false, error = requestErrorMessage(e, R.string.email_error_send))
                    }
                }
        }
    }

    private fun startCountdown(seconds: Int) {
        // Cancelling first means a Retry-After or new send replaces the running pause rather than
        // adding a second decrement each second.
        countdown?.cancel()
        countdown = viewModelScope.launch {
            _state.update { it.copy(waitSeconds = seconds) }
            // With seconds = 60, sixty one-second ticks bring waitSeconds to 0, after which post
            // accepts requests again.
            while (_state.value.waitSeconds > 0) {
                delay(1_000L)
                _state.update { it.copy(waitSeconds = it.waitSeconds - 1) }
            }
        }
    }
}
