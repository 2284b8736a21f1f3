/*
 * Immutable OTP screen state: entered code, loading and resend flags, an optional error resource
 * with integer argument, and countdown.
 */
package com.valletec.ui.auth

import androidx.annotation.StringRes

data class OtpUiState(
    val code: String = "",
    val loading: Boolean = false,
    @StringRes val error: Int? = null,
    val errorArg: Int? = null,
    val verified: Boolean = false,
    val resendIn: Int = RESEND_DELAY_SECONDS,
    val resending: Boolean = false,
)
