package com.valletec.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.valletec.R
import com.valletec.ui.components.AppPrimaryButton
import com.valletec.ui.components.AppTopBar
import com.valletec.ui.errorText
import org.koin.compose.koinInject

/** Sign-in, step 1: the phone number (+998 shown as a prefix) → a one-time code by SMS. */
@Composable
fun PhoneScreen(onCodeSent: (String) -> Unit, viewModel: PhoneViewModel = koinInject()) {
    val state by viewModel.state.collectAsState()
    // Keyed on otpSentTo, so each number the view model reports is passed on once, not on every
    // recomposition. koinInject remembers the view model only while this screen is composed, so
    // coming back from the code screen starts with a fresh one and does not report it again.
    LaunchedEffect(state.otpSentTo) { state.otpSentTo?.let(onCodeSent) }

    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surface)) {
        AppTopBar(title = stringResource(R.string.auth_title))
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).imePadding().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth(), content = segmentedRowContent)
            OutlinedTextField(
                value = state.phone,
                onValueChange = viewModel::onPhoneChange,
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.loading,
                label = phoneLabel,
                prefix = countryCode,
                isError = state.error != null,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone, imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { viewModel.requestOtp() }),
                singleLine = true,
            )
            // errorArg is the wait (seconds or minutes) of a throttled request.
            state.error?.let { Text(errorText(it, state.errorArg), color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium) }
            AppPrimaryButton(
                text = stringResource(R.string.auth_continue),
                onClick = viewModel::requestOtp,
                loading = state.loading,
            )
        }
    }
}
