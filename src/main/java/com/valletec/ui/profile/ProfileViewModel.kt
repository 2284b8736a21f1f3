package com.valletec.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valletec.R
import com.valletec.data.SessionRepository
import com.valletec.data.me.AppLocales
import com.valletec.data.me.MeRepository
import com.valletec.data.me.dto.Me
import com.valletec.data.me.dto.UpdateMeRequest
import com.valletec.data.settings.ThemeMode
import com.valletec.data.settings.ThemeSettings
import com.valletec.ui.errorCode
import com.valletec.ui.requestErrorMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * State of the Profile screen: loads [Me] to render, edits update optimistically and PUT.
 * Session signals tie the state to the session: sign-out clears the cached Me and the
 * loading state, sign-in (re)loads.
 */
class ProfileViewModel(
    private val repository: MeRepository,
    private val session: SessionRepository,
    private val themeSettings: ThemeSettings,
    private val appScope: CoroutineScope,
) : ViewModel() {
    private val _state =
        MutableStateFlow(
            ProfileUiState(
                // Seed the selection from the resolved persisted locale.
                selectedLanguage = AppLocales.selected(),
            ),
        )
    val state: StateFlow<ProfileUiState> = _state.asStateFlow()

    init {
        viewModelScope.launch {
            themeSettings.mode.collect { mode -> _state.update { it.copy(theme = mode) } }
        }
        viewModelScope.launch {
            repository.me.collect { me -> _state.update { it.copy(me = me) } }
        }
        viewModelScope.launch {
            session.isAuthedFlow.collect { authed ->
                _state.update { it.copy(isAuthed = authed) }
                if (authed) {
                    // Every emission of true triggers a reload.
                    load()
                } else {
                    // Signed out: drop the cached Me and reset the loading state.
                    repository.clear()
                    _state.update {
                        it.copy(isLoading = false, loadError = null)
                    }
                }
            }
        }
    }

    /**
     * (Re)load Me; a failure sets [ProfileUiState.loadError] and leaves the cached screen
     * visible. Also re-runs on every sign-in.
     */
    fun load() {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, loadError = null) }
            runCatching { repository.refresh() }
                .onSuccess {
                    // The refreshed Me reaches the state through the repository.me collector, so
                    // only the loading flag changes here.
                    _state.update { it.copy(isLoading = false) }
                }
                .onFailure { e ->
                    _state.update {
                        it.copy(
                            isLoading = false,
                            loadError = requestErrorMessage(e, R.string.profile_error_load),
                        )
                    }
                }
        }
    }

    /**
     * Updates the selection and applies the locale app-wide; with a session, the effective
     * locale is also saved to the server.
     */
    fun setLanguage(code: String?) {
        _state.update { it.copy(selectedLanguage = code) }
        // Applied first, so the effective locale saved below is the chosen one.
        AppLocales.apply(code)
        // Skip the server write without a session.
        appScope.launch {
            // Reads only the current session value. Without a session, the locale is still applied
            // locally above.
            if (!session.hasSessionFlow.first()) return@launch
            // Saves AppLocales.effective() rather than the raw code. A failed write is swallowed
            // and the selection is not reverted.
            runCatching { repository.update(UpdateMeRequest(locale = AppLocales.effective())) }
        }
    }

    /** Persists the theme for the whole app. */
    fun setTheme(mode: ThemeMode) {
        // No direct state update here; the new mode arrives through the themeSettings.mode
        // collector.
        viewModelScope.launch { themeSettings.set(mode) }
    }

    /** Optimistic flip + PUT; flip back on failure. */
    fun setSmsNotifications(enabled: Boolean) {
        _state.update {
            it.copy(me = it.me?.copy(smsNotifications = enabled))
        }
        // The revert assumes the prior value was !enabled. If me is null, there is nothing to flip
        // either way.
        save(UpdateMeRequest(smsNotifications = enabled)) { current ->
            current.copy(me = current.me?.copy(smsNotifications = !enabled))
        }
    }

    /** Deletes the account; `sole_business_owner` gets its own actionError message. */
    fun delete() {
        // Checks the flag synchronously; it is set inside the launched coroutine.
        if (_state.value.isDeleting) return // double-tap guard
        viewModelScope.launch {
            _state.update { it.copy(isDeleting = true, actionError = null) }
            runCatching { repository.delete() }
                .onSuccess { response ->
                    if (!response.isSuccessful) {
                        _state.update {
                            it.copy(
                                isDeleting = false,
                                actionError =
                                    if (errorCode(response) == "sole_business_owner") {
                                        R.string.profile_error_delete_owner
                                    } else {
                                        R.string.profile_error_delete
                                    },
                            )
                        }
                        // A non-successful HTTP response does not throw, so runCatching never sees
                        // it. It is handled here, and the session is kept.
                        return@onSuccess
                    }
                    // Success: end the session, then mark the account deleted.
                    session.clear()
                    _state.update { it.copy(isDeleting = false, isDeleted = true) }
                }
                .onFailure { e ->
                    _state.update {
                        it.copy(isDeleting = false, actionError = requestErrorMessage(e, R.string.profile_error_delete))
                    }
                }
        }
    }

    /** Dismiss an action error. */
    fun dismissActionError() {
        _state.update { it.copy(actionError = null) }
    }

    // Runs an update; on failure applies [revert] and shows an error.
    private fun save(
        request: UpdateMeRequest,
        revert: (ProfileUiState) -> ProfileUiState = { it },
    ) {
        viewModelScope.launch {
            _state.update { it.copy(isSaving = true, actionError = null) }
            runCatching { repository.update(request) }
                .onSuccess { _state.update { it.copy(isSaving = false) } }
                .onFailure { e ->
                    _state.update {
                        // revert runs on the state at failure time, not a snapshot, so unrelated
                        // changes made meanwhile survive. The default revert changes nothing.
                        revert(it).copy(
                            isSaving = false,
                            actionError = requestErrorMessage(e, R.string.profile_error_save),
                        )
                    }
                }
        }
    }
}
