/*
 * Drives a profile-editing screen by holding one form state, seeding it from a cached or freshly
 * fetched profile and keeping its photo URL in step with the repository's profile stream. Field
 * setters only edit that state and clear the saved flag and error, while save sends the whole form
 * as one request. Photo upload and removal share the photoBusy guard, and profile saves use the
 * saving guard. Dated entries are edited through a nullable draft that exists from startAddDate or
 * startEditDate until a successful save or dismiss. Each network call runs in viewModelScope and
 * reports failures into a separate error field for its section.
 */
package com.valletec.ui.profile

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valletec.R
import com.valletec.data.me.MeRepository
import com.valletec.data.me.PhotoEncoder
import com.valletec.data.me.dto.Me
import com.valletec.data.me.dto.PersonalRequest
import com.valletec.data.me.dto.UserDate
import com.valletec.data.me.dto.UserDateRequest
import com.valletec.ui.errorCode
import com.valletec.ui.requestErrorMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Logic behind the Personal info screen: loads the current profile, holds the form, and persists
 * the profile fields, the profile photo and the user's dates.
 */
class PersonalViewModel(
    private val repository: MeRepository,
    private val photos: PhotoEncoder,
) : ViewModel() {
    /**
     * Single mutable source of the screen state; every method changes it through update so
     * concurrent coroutines don't overwrite each other's fields.
     */
    private val _state = MutableStateFlow(PersonalUiState())
    val state: StateFlow<PersonalUiState> = _state.asStateFlow()

    init {
        // A profile already held by the repository fills the form without a network call; only
        // when it is null does refresh run, and a failure leaves the form at its defaults with a
        // load error.
        val cached = repository.me.value
        if (cached != null) {
            _state.update { it.fromProfile(cached) }
        } else {
            viewModelScope.launch {
                runCatching { repository.refresh() }
                    .onSuccess { profile -> _state.update { it.fromProfile(profile) } }
                    .onFailure { error ->
                        _state.update { it.copy(errorMessage = requestErrorMessage(error, R.string.profile_error_load)) }
                    }
            }
        }
        // Mirror the profile photo from the repository's current profile.
        viewModelScope.launch {
            // The thumbnail is preferred over the full photo, and a null profile sets photoUrl to
            // null, so photo uploads and deletions show up here without setPhoto or removePhoto
            // touching photoUrl.
            repository.me.collect { profile -> _state.update { it.copy(photoUrl = profile?.photoThumbUrl ?: profile?.photoUrl) } }
        }
        // Dates load independently of the profile, so one can fail while the other succeeds.
        loadDates()
    }

    /**
     * Input is cut to 80 characters, so a 100-character paste keeps its first 80.
     */
    fun onNameChange(value: String) =
        _state.update { it.copy(name = value.take(80), saved = false, errorMessage = null) }

    fun setBirthDate(iso: String?) =
        _state.update { it.copy(birthDate = iso, saved = false, errorMessage = null) }

    fun setGender(gender: Gender?) =
        _state.update { it.copy(gender = gender, saved = false, errorMessage = null) }

    fun setMarried(married: Boolean?) =
        _state.update { it.copy(married = married, saved = false, errorMessage = null) }

    fun onTelegramChange(value: String) =
        _state.update { it.copy(telegram = value.trim().removePrefix("@"), saved = false, errorMessage = null) }

    fun setWhatsapp(enabled: Boolean) =
        _state.update { it.copy(whatsapp = enabled, saved = false, errorMessage = null) }

    /** Saves the profile fields and marks the form as saved on success. */
    fun save() {
        // The form is read once here, so the request carries the values as they were when save was
        // called.
        val current = _state.value
        // Returns early while an earlier save is still marked in flight.
        if (current.saving) return
        viewModelScope.launch {
            _state.update { it.copy(saving = true, errorMessage = null) }
            runCatching { repository.setPersonal(current.toRequest()) }
                .onSuccess { _state.update { it.copy(saving = false, saved = true) } }
                .onFailure { error ->
                    val message = when (errorCode(error)) {
                        "invalid_name" -> R.string.personal_error_name
                        "invalid_birth_date" -> R.string.personal_error_birth_date
                        "invalid_telegram_username" -> R.string.personal_error_telegram
                        else -> requestErrorMessage(error, R.string.personal_error_save)
                    }
                    // Known server codes map to field-specific messages; anything else falls back
                    // to the generic save message.
                    _state.update { it.copy(saving = false, errorMessage = message) }
                }
        }
    }

    /** Encodes a picked image and uploads it as the profile photo. */
    fun setPhoto(uri: Uri) {
        if (_state.value.photoBusy) return
        viewModelScope.launch {
            _state.update { it.copy(photoBusy = true, photoErrorMessage = null) }
            // An exception from encode and a null result are both treated as an unreadable image,
            // and nothing is uploaded.
            val bytes = runCatching { photos.encode(uri) }.getOrNull()
            if (bytes == null) {
                _state.update { it.copy(photoBusy = false, photoErrorMessage = R.string.personal_error_image) }
                return@launch
            }
            // On success only the busy flag is cleared; the new URL arrives through the profile
            // collector above.
            runCatching { repository.setPhoto(bytes) }
                .onSuccess { _state.update { it.copy(photoBusy = false) } }
                .onFailure { error ->
                    val message = when (errorCode(error)) {
                        "invalid_image", "image_too_large" -> R.string.personal_error_image
                        else -> requestErrorMessage(error, R.string.personal_error_photo)
                    }
                    _state.update { it.copy(photoBusy = false, photoErrorMessage = message) }
                }
        }
    }

    /** Removes the profile photo. */
    fun removePhoto() {
        // Shares photoBusy with setPhoto, so an upload and a removal never start together through
        // these two methods.
        if (_state.value.photoBusy) return
        viewModelScope.launch {
            _state.update { it.copy(photoBusy = true, photoErrorMessage = null) }
            runCatching { repository.deletePhoto() }
                .onSuccess { _state.update { it.copy(photoBusy = false) } }
                .onFailure { error ->
                    _state.update { it.copy(photoBusy = false, photoErrorMessage = requestErrorMessage(error, R.string.personal_error_photo)) }
                }
        }
    }

    /** Reloads the dates list, sorted by date. */
    fun loadDates() {
        viewModelScope.launch {
            // Clears the previous dates error first; on success the whole list is replaced and
            // sorted ascending by date.
            _state.update { it.copy(datesLoading = true, datesErrorMessage = null) }
            runCatching { repository.dates() }
                .onSuccess { list -> _state.update { it.copy(datesLoading = false, dates = list.sortedBy { d -> d.date }) } }
                .onFailure { error ->
                    _state.update { it.copy(datesLoading = false, datesErrorMessage = requestErrorMessage(error, R.string.personal_error_dates)) }
                }
        }
    }

    /**
     * A draft with no id means saveDraft will create a new date.
     */
    fun startAddDate() = _state.update { it.copy(draft = DateDraft()) }

    /**
     * Copying the id makes saveDraft update this entry instead of adding one.
     */
    fun startEditDate(date: UserDate) = _state.update {
        it.copy(draft = DateDraft(id = date.id, title = date.title, date = date.date, yearly = date.yearly))
    }

    fun onDraftTitleChange(value: String) = updateDraft { it.copy(title = value.take(80), error = null) }

    fun onDraftDateChange(iso: String) = updateDraft { it.copy(date = iso, error = null) }

    /**
     * Unlike the title and date setters, this leaves any draft error in place.
     */
    fun onDraftYearlyChange(yearly: Boolean) = updateDraft { it.copy(yearly = yearly) }

    fun dismissDraft() = _state.update { it.copy(draft = null) }

    /** Creates (id == null) or updates (id != null) the draft date. */
    fun saveDraft() {
        // Without an open draft, or while it is already saving, nothing happens.
        val draft = _state.value.draft ?: return
        if (draft.saving) return
        val title = draft.title.trim()
        val date = draft.date
        // A title of only spaces counts as empty after trimming, and the request is never sent.
        if (title.isEmpty() || date == null) {
            updateDraft { it.copy(error = R.string.personal_error_date_empty) }
            return
        }
        val request = UserDateRequest(title = title, date = date, yearly = draft.yearly)
        viewModelScope.launch {
            updateDraft { it.copy(saving = true, error = null) }
            // On success the draft closes and the returned entry replaces any list item with the
            // same id, or is appended, before the list is re-sorted by date.
            runCatching {
                if (draft.id == null) repository.addDate(request) else repository.updateDate(draft.id, request)
            }.onSuccess { saved ->
                _state.update { it.copy(draft = null, dates = (it.dates.filterNot { d -> d.id == saved.id } + saved).sortedBy { d -> d.date }) }
            }.onFailure { error ->
                val message = when (errorCode(error)) {
                    "invalid_title" -> R.string.personal_error_date_empty
                    "invalid_date" -> R.string.personal_error_date_empty
                    "too_many_dates" -> R.string.personal_error_too_many_dates
                    else -> requestErrorMessage(error, R.string.personal_error_date_save)
                }
                // Goes through updateDraft, so if the draft was dismissed meanwhile the error is
                // dropped.
                updateDraft { it.copy(saving = false, error = message) }
            }
        }
    }

    /** Deletes a date; a 404 response also removes it from the list. */
    fun deleteDate(id: String) {
        viewModelScope.launch {
            _state.update { it.copy(datesErrorMessage = null) }
            // Only thrown errors reach onFailure; an HTTP response is checked by its status below.
            runCatching { repository.deleteDate(id) }
                .onSuccess { response ->
                    if (response.isSuccessful || response.code() == 404) {
                        // A 404 means the date no longer exists on the server, so it is removed
                        // from the list just as after a successful delete.
                        _state.update { it.copy(dates = it.dates.filterNot { d -> d.id == id }) }
                    } else {
                        _state.update { it.copy(datesErrorMessage = R.string.personal_error_date_delete) }
                    }
                }
                .onFailure { error ->
                    _state.update { it.copy(datesErrorMessage = requestErrorMessage(error, R.string.personal_error_date_delete)) }
                }
        }
    }

    /**
     * Transforms the open draft and leaves a null draft null, so draft edits after a dismiss are
     * ignored.
     */
    private fun updateDraft(transform: (DateDraft) -> DateDraft) =
        _state.update { it.copy(draft = it.draft?.let(transform)) }

    /**
     * Missing name or Telegram become empty strings so the text fields never hold null.
     */
    private fun PersonalUiState.fromProfile(me: Me) = copy(
        photoUrl = me.photoThumbUrl ?: me.photoUrl,
        name = me.displayName.orEmpty(),
        birthDate = me.birthDate,
        gender = Gender.of(me.gender),
        married = me.married,
        telegram = me.telegramUsername.orEmpty(),
        whatsapp = me.whatsappOnPhone,
    )

    /**
     * Blank name or Telegram are sent as null rather than as empty strings, and gender is sent as
     * its wire value.
     */
    private fun PersonalUiState.toRequest() = PersonalRequest(
        displayName = name.trim().ifEmpty { null },
        birthDate = birthDate,
        gender = gender?.wire,
        married = married,
        telegramUsername = telegram.trim().ifEmpty { null },
        whatsappOnPhone = whatsapp,
    )
}
