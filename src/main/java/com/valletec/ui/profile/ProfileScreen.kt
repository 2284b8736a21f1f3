/*
 * Draws the profile and settings screen from the state that ProfileViewModel exposes, and redraws
 * it whenever that state changes. Navigation is left to the callbacks, while changes to language,
 * theme, SMS notifications and account deletion go through the view model. Deleting the account
 * takes three steps: the danger button opens a confirmation dialog, confirming calls
 * viewModel.delete(), and when state.isDeleted later becomes true the screen calls onSignedOut.
 * The rows for personal data, email, the SMS switch and deletion appear only when state.isAuthed
 * is true. The about row, the pickers, the phone card and the business card appear for every user.
 */
package com.valletec.ui.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.valletec.R
import com.valletec.data.settings.ThemeMode
import com.valletec.ui.components.AppDangerButton
import com.valletec.ui.components.AppPrimaryButton
import com.valletec.ui.components.AppSecondaryButton
import com.valletec.ui.components.AppSwitch
import com.valletec.ui.components.AppTopBar
import com.valletec.ui.components.OptionPicker
import com.valletec.ui.components.SectionCard
import com.valletec.ui.theme.extendedColors
import org.koin.compose.viewmodel.koinViewModel

/**
 * Pairs each ThemeMode with the string resource used as its label, and is handed to OptionPicker
 * with state.theme as the current value.
 */
private val THEMES = listOf(
    ThemeMode.SYSTEM to R.string.profile_theme_system,
    ThemeMode.LIGHT to R.string.profile_theme_light,
    ThemeMode.DARK to R.string.profile_theme_dark,
)

/**
 * The null key is the option that follows the system language, so a null state.selectedLanguage
 * matches the first entry; the other keys are the language codes passed to viewModel.setLanguage.
 */
private val LANGUAGES = listOf(
    null to R.string.profile_language_system,
    "ru" to R.string.profile_language_ru,
    "en" to R.string.profile_language_en,
    "uz" to R.string.profile_language_uz,
)

/**
 * Each on* callback only moves to another screen or flow; the screen does no navigation itself.
 * The viewModel default comes from Koin, so a caller can pass its own instance instead.
 */
@Composable
fun ProfileScreen(
    onLogin: () -> Unit,
    onLogout: () -> Unit,
    onSignedOut: () -> Unit,
    onPersonal: () -> Unit,
    onEmail: () -> Unit,
    onAbout: () -> Unit,
    onBusinessLead: () -> Unit,
    viewModel: ProfileViewModel = koinViewModel(),
) {
    // Collecting the flow as Compose state makes every new emission recompose the screen with
    // fresh values.
    val state by viewModel.state.collectAsState()
    // Kept with remember rather than rememberSaveable, so an open dialog closes if the activity is
    // recreated, for example on rotation.
    var showDeleteDialog by remember { mutableStateOf(false) }
    // Keyed on state.isDeleted, so onSignedOut runs once each time it turns true, not on every
    // recomposition while it stays true.
    LaunchedEffect(state.isDeleted) { if (state.isDeleted) onSignedOut() }

    // Confirming closes the dialog before it calls delete. Dismissing by tapping outside and
    // pressing cancel both only close it, so the confirm button is the only way to call delete.
    if (showDeleteDialog) {
        AlertDialog(
            onDismissRequest = { showDeleteDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    showDeleteDialog = false
                    viewModel.delete()
                }) { Text(stringResource(R.string.profile_delete_confirm_yes)) }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteDialog = false }) {
                    Text(stringResource(R.string.action_cancel))
                }
            },
            title = { Text(stringResource(R.string.profile_delete_confirm_title)) },
            text = { Text(stringResource(R.string.profile_delete_confirm_text)) },
        )
    }

    Column(modifier = Modifier.fillMaxSize()) {
        AppTopBar(title = stringResource(R.string.profile_title))
        // The spinner replaces the content only when nothing has loaded yet. If a profile is
        // already present, a reload keeps showing the current data.
        if (state.isLoading && state.me == null) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            // Returns from the outer Column's content lambda, so only the top bar and the spinner
            // are drawn in this state.
            return@Column
        }
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // loadError and actionError are string resource ids and are shown independently, so both
            // can appear at once.
            state.loadError?.let { message ->
                Text(
                    stringResource(message),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(horizontal = 16.dp),
                )
            }
            state.actionError?.let { message ->
                Text(
                    stringResource(message),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(horizontal = 16.dp),
                )
            }

            SectionCard(modifier = Modifier.padding(horizontal = 16.dp)) {
                // A blank phone counts as missing, so both "" and "  " show the missing label.
                val phone = state.me?.phone?.takeIf { it.isNotBlank() }
                Text(stringResource(R.string.profile_phone), style = MaterialTheme.typography.titleSmall)
                Text(
                    phone ?: stringResource(R.string.profile_phone_missing),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // The login or logout choice depends on whether a non-blank phone exists, not on
                // state.isAuthed, so a blank phone shows the login button.
                if (phone == null) {
                    AppSecondaryButton(stringResource(R.string.profile_login), onClick = onLogin)
                } else {
                    AppDangerButton(stringResource(R.string.profile_logout), onClick = onLogout)
                }
            }

            // The personal data and email rows are for signed-in users only. A null me or a blank
            // displayName falls back to the missing label.
            if (state.isAuthed) {
                ListItem(
                    headlineContent = { Text(stringResource(R.string.profile_personal)) },
                    supportingContent = {
                        Text(
                            state.me?.displayName?.takeIf { it.isNotBlank() }
                                ?: stringResource(R.string.profile_personal_missing),
                        )
                    },
                    trailingContent = { Chevron() },
                    modifier = Modifier.clickable(onClick = onPersonal),
                )
                ListItem(
                    headlineContent = { Text(stringResource(R.string.profile_email)) },
                    supportingContent = {
                        Column {
                            // A null email shows the missing label. Only a non-null email gets the
                            // verification line below it.
                            Text(state.me?.email ?: stringResource(R.string.profile_email_missing))
                            state.me?.email?.let {
                                Text(
                                    stringResource(
                                        if (state.me?.emailVerified == true) R.string.profile_email_verified
                                        else R.string.profile_email_unverified,
                                    ),
                                    color = if (state.me?.emailVerified == true) {
                                        MaterialTheme.extendedColors.success.color
                                    } else {
                                        MaterialTheme.extendedColors.warning.color
                                    },
                                )
                            }
                        }
                    },
                    trailingContent = { Chevron() },
                    modifier = Modifier.clickable(onClick = onEmail),
                )
            }

            Column(
                modifier = Modifier.padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // Each picker passes the chosen key straight to the view model setter. The
                // selection shown on screen changes only after the new state arrives.
                OptionPicker(R.string.profile_language, LANGUAGES, state.selectedLanguage, viewModel::setLanguage)
                OptionPicker(R.string.profile_theme, THEMES, state.theme, viewModel::setTheme)
            }

            if (state.isAuthed) {
                // When me or its flag is null, the switch starts in the on position.
                val smsOn = state.me?.smsNotifications ?: true
                ListItem(
                    headlineContent = { Text(stringResource(R.string.profile_sms)) },
                    supportingContent = { Text(stringResource(R.string.profile_sms_hint)) },
                    trailingContent = {
                        AppSwitch(
                            checked = smsOn,
                            onCheckedChange = viewModel::setSmsNotifications,
                        )
                    },
                )
            }
            ListItem(
                headlineContent = { Text(stringResource(R.string.about_title)) },
                trailingContent = { Chevron() },
                modifier = Modifier.clickable(onClick = onAbout),
            )

            // Disabled while isDeleting, so the dialog cannot be reopened and a second delete
            // cannot be sent while the first one runs.
            if (state.isAuthed) {
                AppDangerButton(
                    text = stringResource(R.string.profile_delete),
                    onClick = { showDeleteDialog = true },
                    modifier = Modifier.padding(horizontal = 16.dp),
                    enabled = !state.isDeleting,
                )
            }

            // Shown whether or not the user is signed in. The button only calls onBusinessLead.
            SectionCard(modifier = Modifier.padding(horizontal = 16.dp)) {
                Text(
                    stringResource(R.string.profile_business_lead_title),
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                AppPrimaryButton(
                    text = stringResource(R.string.profile_business_lead_action),
                    onClick = onBusinessLead,
                )
            }
        }
    }
}

@Composable
private fun Chevron() {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
        contentDescription = null,
    )
}
