/*
 * Holds the OTP resend label as one stored RowScope composable, so it can be passed wherever row
 * content is expected.
 */
package com.valletec.ui.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.valletec.R

internal val resendText: @Composable (RowScope.() -> Unit) =
    @Composable { Text(stringResource(R.string.otp_resend)) }
