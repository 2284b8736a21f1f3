/*
 * Runs a two-step email change flow driven by the state flow of EmailViewModel: the first step
 * collects a new address and requests a code, and the second takes that code and confirms it. The
 * screen keeps no state of its own beyond a focus requester. Each input and button forwards to a
 * view model method, and the collected state decides which step, dialog, spinner or countdown
 * appears. Effects keyed on state fields navigate back when done, focus the code input on entering
 * the code step, and submit a code once it reaches full length.
 */
package com.valletec.ui.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.valletec.R
import com.valletec.ui.errorText
import com.valletec.ui.components.AppPrimaryButton
import com.valletec.ui.components.AppTextField
import com.valletec.ui.components.AppTopBar
import com.valletec.ui.components.CodeInput
import org.koin.androidx.compose.koinViewModel

/** Change email: enter new address → confirm via OTP code. */
@Composable
fun EmailScreen(onBack: () -> Unit, viewModel: EmailViewModel = koinViewModel()) {
    val state by viewModel.state.collectAsState()
    val codeFocus = remember { FocusRequester() }
    // Keyed on done, so onBack runs when that flag flips to true rather than on every
    // recomposition.
    LaunchedEffect(state.done) { if (state.done) onBack() }

    LaunchedEffect(state.step) {
        // The effect runs after composition, so by then CodeStep has attached codeFocus to the
        // code input through its modifier.
        if (state.step == EmailStep.CODE) codeFocus.requestFocus()
    }
    LaunchedEffect(state.code) {
        // Each change to the code restarts this effect. For example, typing the final digit makes
        // the length equal EMAIL_CODE_LENGTH and calls confirm. Deleting a digit and typing it
        // again triggers confirm again.
        if (state.code.length == EMAIL_CODE_LENGTH) viewModel.confirm()
    }

    // Both the dismiss button and tapping outside call dismissReplace, so they behave the same.
    if (state.confirmReplace) {
        AlertDialog(
            onDismissRequest = viewModel::dismissReplace,
            confirmButton = {
                TextButton(onClick = viewModel::confirmReplace, content = EmailScreenSingletons.replaceYesButton)
            },
            dismissButton = {
                TextButton(onClick = viewModel::dismissReplace, content = EmailScreenSingletons.replaceCancelButton)
            },
            title = EmailScreenSingletons.replaceTitle,
            text = EmailScreenSingletons.replaceText,
        )
    }

    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surface)) {
        AppTopBar(title = stringResource(R.string.email_title), onBack = onBack)
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).imePadding().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Only one step is composed at a time. Returning to ADDRESS removes the code input and
            // its focus target.
            when (state.step) {
                EmailStep.ADDRESS -> AddressStep(state, viewModel)
                EmailStep.CODE -> CodeStep(state, viewModel, codeFocus)
            }
        }
    }
}

@Composable
private fun AddressStep(state: EmailUiState, viewModel: EmailViewModel) {
    Text(
        stringResource(R.string.email_address_hint),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
    AppTextField(
        value = state.address,
        onValueChange = viewModel::onAddressChange,
        label = stringResource(R.string.email_address_label),
        placeholder = stringResource(R.string.email_address_placeholder),
        enabled = !state.sending,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
    )
    // Both steps read the same error and errorArg; a successful send clears them.
    state.error?.let { Text(errorText(it, state.errorArg), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium) }
    // The button is disabled while waitSeconds counts down, and shows loading while sending is
    // true.
    AppPrimaryButton(
        text = stringResource(R.string.email_send_code),
        onClick = viewModel::send,
        enabled = state.waitSeconds == 0,
        loading = state.sending,
    )
    if (state.waitSeconds > 0) {
        Text(
            stringResource(R.string.otp_resend_in, state.waitSeconds),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

@Composable
private fun ColumnScope.CodeStep(state: EmailUiState, viewModel: EmailViewModel, codeFocus: FocusRequester) {
    Text(stringResource(R.string.email_code_title), style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurface)
    // The address is shown trimmed, so leading or trailing spaces typed in the first step do not
    // appear.
    Text(
        stringResource(R.string.email_code_sent_to, state.address.trim()),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
    // Tapping this only calls changeAddress; the state it produces decides which step is shown
    // next.
    Text(
        stringResource(R.string.email_change_address),
        style = MaterialTheme.typography.bodyMedium,
        color = MaterialTheme.colorScheme.primary,
        textDecoration = TextDecoration.Underline,
        modifier = Modifier.clickable { viewModel.changeAddress() },
    )
    // The input is disabled while confirming, so the code cannot change mid-request and restart
    // the auto-confirm effect.
    CodeInput(
        code = state.code,
        length = EMAIL_CODE_LENGTH,
        onChange = viewModel::onCodeChange,
        enabled = !state.confirming,
        modifier = Modifier.focusRequester(codeFocus),
    )
    Text(
        stringResource(R.string.otp_length_hint),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
    if (state.confirming) {
        CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
    }
    state.error?.let { Text(errorText(it, state.errorArg), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium) }
    // The countdown text and the resend button are mutually exclusive. Resend appears only once
    // waitSeconds is 0, and it stays disabled while a send is in flight.
    if (state.waitSeconds > 0) {
        Text(
            stringResource(R.string.otp_resend_in, state.waitSeconds),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    } else {
        TextButton(onClick = viewModel::resend, enabled = !state.sending, content = EmailScreenSingletons.resendButton)
    }
}
