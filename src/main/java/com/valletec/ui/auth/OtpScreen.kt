package com.valletec.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.valletec.R
import com.valletec.ui.components.AppPrimaryButton
import com.valletec.ui.components.AppTopBar
import com.valletec.ui.components.CodeInput
import com.valletec.ui.errorText
import org.koin.compose.koinInject

/** Sign-in, step 2: the code sent to [phone]; a verified code saves the USER session. */
@Composable
fun OtpScreen(
    phone: String,
    onSignedIn: () -> Unit,
    onBack: () -> Unit,
    viewModel: OtpViewModel = koinInject(),
) {
    val state by viewModel.state.collectAsState()
    val codeFocus = remember { FocusRequester() }
    // The code field is focused as the screen opens, so typing can start at once.
    LaunchedEffect(Unit) { codeFocus.requestFocus() }
    // The view model sets verified only after the session is saved.
    LaunchedEffect(state.verified) { if (state.verified) onSignedIn() }
    // Verifies automatically on the last digit. Keyed on the code, so an unchanged full code is
    // not resubmitted; the button below sends it again.
    LaunchedEffect(state.code) {
        if (state.code.length == OTP_LENGTH) viewModel.verify(phone)
    }

    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surface)) {
        AppTopBar(title = stringResource(R.string.otp_title), onBack = onBack)
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).imePadding().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text(
                stringResource(R.string.otp_sent_to, phone),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            Text(
                stringResource(R.string.otp_change_phone),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.primary,
                textDecoration = TextDecoration.Underline,
                modifier = Modifier.clickable(onClick = onBack),
            )
            CodeInput(
                code = state.code,
                length = OTP_LENGTH,
                enabled = !state.loading && !state.verified,
                onChange = viewModel::onCodeChange,
                modifier = Modifier.focusRequester(codeFocus),
            )
            Text(
                stringResource(R.string.otp_length_hint),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            // errorArg is the wait (seconds or minutes) of a throttled request.
            state.error?.let { Text(errorText(it, state.errorArg), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium) }
            AppPrimaryButton(
                text = stringResource(R.string.action_login),
                onClick = { viewModel.verify(phone) },
                enabled = !state.verified,
                loading = state.loading,
            )
            if (state.resendIn > 0) {
                Text(
                    stringResource(R.string.otp_resend_in, state.resendIn),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            } else {
                // Shown once the countdown reaches zero; disabled while a resend is in flight.
                TextButton(onClick = { viewModel.resend(phone) }, enabled = !state.resending, content = resendText)
            }
        }
    }
}
