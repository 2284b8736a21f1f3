package com.valletec.ui.profile

import androidx.annotation.StringRes
import com.valletec.data.me.dto.UserDate

/**
 * State of the Personal data screen. The *ErrorMessage fields are string resources, null when
 * none; [draft] is the open date editor, null when closed.
 */
data class PersonalUiState(
    val name: String = "",
    /** ISO date (yyyy-MM-dd) or null. */
    val birthDate: String? = null,
    val gender: Gender? = null,
    val married: Boolean? = null,
    /** Telegram username without the leading @. */
    val telegram: String = "",
    val whatsapp: Boolean = false,
    val saving: Boolean = false,
    val saved: Boolean = false,
    @param:StringRes val errorMessage: Int? = null,
    val photoUrl: String? = null,
    val photoBusy: Boolean = false,
    @param:StringRes val photoErrorMessage: Int? = null,
    val dates: List<UserDate> = emptyList(),
    val datesLoading: Boolean = false,
    @param:StringRes val datesErrorMessage: Int? = null,
    val draft: DateDraft? = null,
)
