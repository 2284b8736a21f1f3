/*
 * Holds one immutable snapshot of the business lead form: field values, privacy consent, sending
 * and sent flags, and an optional string-resource error with a numeric argument.
 */
package com.valletec.ui.profile

import androidx.annotation.StringRes

data class BusinessLeadUiState(
    val name: String = "",
    val phone: String = "",
    val businessName: String = "",
    val businessType: String? = null,
    val comment: String = "",
    val privacyAccepted: Boolean = false,
    val sending: Boolean = false,
    val sent: Boolean = false,
    @param:StringRes val error: Int? = null,
    /** Доп. аргумент шаблона [error]; null — без аргумента. */
    val errorArg: Int? = null,
)
