package com.valletec.ui.profile

import androidx.annotation.StringRes
import com.valletec.data.me.dto.Me
import com.valletec.data.settings.ThemeMode

/**
 * State of the Profile screen; [loadError] and [actionError] are string resources, null when none.
 */
data class ProfileUiState(
    val me: Me? = null,
    val isAuthed: Boolean = false,
    val isLoading: Boolean = false,
    @param:StringRes val loadError: Int? = null,
    @param:StringRes val actionError: Int? = null,
    val isSaving: Boolean = false,
    val isDeleting: Boolean = false,
    val isDeleted: Boolean = false,
    /** Код языка из переключателя; null — как в системе. */
    val selectedLanguage: String? = null,
    val theme: ThemeMode = ThemeMode.SYSTEM,
)
