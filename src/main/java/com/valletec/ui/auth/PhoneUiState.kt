/*
 * Immutable state for the phone-entry screen, with an optional error and sent-to number.
 */
package com.valletec.ui.auth

data class PhoneUiState(
    val phone: String = "",
    val loading: Boolean = false,
    val error: Int? = null,
    val errorArg: Int? = null,
    val otpSentTo: String? = null,
)
