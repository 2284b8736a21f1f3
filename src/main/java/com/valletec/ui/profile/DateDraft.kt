package com.valletec.ui.profile

import androidx.annotation.StringRes

/**
 * Черновик формы даты. [id] != null — редактирование существующей записи.
 */
data class DateDraft(
    val id: String? = null,
    val title: String = "",
    val date: String? = null,
    val yearly: Boolean = true,
    val saving: Boolean = false,
    @param:StringRes val error: Int? = null,
)
