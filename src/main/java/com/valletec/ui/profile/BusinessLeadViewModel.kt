/*
 * Drives the business lead form. Each field handler filters or shortens its input, writes a new
 * copy of the single state snapshot and clears any shown error. submit validates that snapshot
 * locally and then sends it through the leads API in the view model's scope, setting sending
 * around the call. Failures become a string resource: a throttling message with its amount first,
 * then a mapped server error code, then the HTTP status or the thrown exception.
 */
package com.valletec.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valletec.R
import com.valletec.data.auth.normalizePhone
import com.valletec.data.leads.BUSINESS_TYPES
import com.valletec.data.leads.LeadsApi
import com.valletec.data.leads.dto.BusinessLeadRequest
import com.valletec.data.me.AppLocales
import com.valletec.data.me.MeRepository
import com.valletec.ui.errorCode
import com.valletec.ui.requestErrorMessage
import com.valletec.ui.responseErrorMessage
import com.valletec.ui.throttledMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Форма заявки от бизнеса.
 */
class BusinessLeadViewModel(
    private val api: LeadsApi,
    repository: MeRepository,
) : ViewModel() {

    /**
     * Name and phone are read from the repository once, at construction, so a profile that loads
     * later does not fill these fields.
     */
    private val _state = MutableStateFlow(
        BusinessLeadUiState(
            // Если профиль уже загружен — подставляем из него имя и телефон.
            name = repository.me.value?.displayName ?: "",
            phone = repository.me.value?.phone ?: "",
        ),
    )
    val state: StateFlow<BusinessLeadUiState> = _state.asStateFlow()

    /**
     * Longer input is cut, not rejected; for example, a 120-character paste keeps its first 100
     * characters.
     */
    fun onNameChange(value: String) = _state.update {
        it.copy(name = value.take(NAME_LIMIT), error = null)
    }

    /** Телефон — только цифры и `+`. */
    fun onPhoneChange(value: String) = _state.update {
        // Other characters are dropped, so pasting "+7 (900) 123" stores "+7900123", and spaces or
        // brackets never reach normalizePhone.
        it.copy(phone = value.filter { c -> c.isDigit() || c == '+' }, error = null)
    }

    fun onBusinessNameChange(value: String) = _state.update {
        it.copy(businessName = value.take(BUSINESS_NAME_LIMIT), error = null)
    }

    /** Неизвестное значение сбрасывается в null. */
    fun onBusinessTypeChange(value: String?) = _state.update {
        // Only values listed in BUSINESS_TYPES are stored, so the request carries either a listed
        // type or null.
        it.copy(
            businessType = if (value != null && value in BUSINESS_TYPES) value else null,
            error = null,
        )
    }

    fun onCommentChange(value: String) = _state.update {
        it.copy(comment = value.take(COMMENT_LIMIT), error = null)
    }

    fun onPrivacyChange(value: Boolean) = _state.update { it.copy(privacyAccepted = value, error = null) }

    fun submit() {
        val current = _state.value
        // Ignores the call while sending is true.
        if (current.sending) return

        // null — номер не распознан.
        val phone = normalizePhone(current.phone)
        // Checks run in form order, and only the first failing one is reported; for example, a
        // blank name with a bad phone shows only the name error.
        val error = when {
            current.name.isBlank() -> R.string.lead_error_name
            phone == null -> R.string.lead_error_phone
            current.businessName.isBlank() -> R.string.lead_error_business_name
            !current.privacyAccepted -> R.string.lead_error_privacy
            else -> null
        }
        if (error != null) {
            // errorArg is cleared because these local messages take no argument.
            _state.update { it.copy(error = error, errorArg = null) }
            return
        }

        // The request is built from the snapshot taken at the start of submit, so edits typed
        // while sending are not included.
        viewModelScope.launch {
            _state.update { it.copy(sending = true, error = null, errorArg = null) }
            try {
                // phone!! holds here because validation has already returned when normalizePhone
                // gave null.
                val response = api.create(
                    BusinessLeadRequest(
                        name = current.name.trim(),
                        phone = phone!!,
                        businessName = current.businessName.trim(),
                        businessType = current.businessType,
                        // Пустой комментарий не отправляем.
                        comment = current.comment.trim().takeIf { it.isNotBlank() },
                        privacyAccepted = true,
                        locale = AppLocales.effective(),
                    ),
                )
                // Success only sets sent to true and leaves the field values as they were.
                if (response.isSuccessful) {
                    _state.update { it.copy(sending = false, sent = true) }
                } else {
                    // Ограничение частоты запросов проверяем раньше кода ошибки.
                    val throttled = throttledMessage(response)
                    // When throttled, its message and amount are shown; otherwise errorArg becomes
                    // null and the message comes from failureMessage.
                    _state.update {
                        it.copy(
                            sending = false,
                            sent = false,
                            error = throttled?.message ?: failureMessage(response.code(), errorCode(response)),
                            errorArg = throttled?.amount,
                        )
                    }
                }
            } catch (e: Throwable) {
                // Any thrown error resets sending and is mapped by requestErrorMessage, with
                // lead_error_send as the fallback.
                _state.update {
                    it.copy(sending = false, error = requestErrorMessage(e, R.string.lead_error_send))
                }
            }
        }
    }

    /**
     * Сообщение по коду отказа от сервера; для неизвестного кода — по HTTP-коду ответа.
     */
    private fun failureMessage(code: Int, error: String?): Int = when (error) {
        "invalid_business_name", "invalid_business_type" -> R.string.lead_error_business_name
        "invalid_phone" -> R.string.lead_error_phone
        "invalid_name" -> R.string.lead_error_name
        "privacy_required" -> R.string.lead_error_privacy
        "invalid_comment" -> R.string.lead_error_comment
        else -> responseErrorMessage(code, R.string.lead_error_send)
    }
}

// Ограничения длины полей формы.
private const val NAME_LIMIT = 100

/**
 * onBusinessNameChange cuts business names to this length.
 */
private const val BUSINESS_NAME_LIMIT = 200

/**
 * The comment is cut before trimming, so leading and trailing spaces count toward this limit.
 */
private const val COMMENT_LIMIT = 500
