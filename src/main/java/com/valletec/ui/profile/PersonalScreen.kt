/*
 * Renders the personal-profile editor from the PersonalUiState that PersonalViewModel exposes.
 * Each edit, pick or tap is forwarded to a view-model callback, and the screen redraws from the
 * next state. Apart from DateRow's dialog flag, no state is kept locally. Field inputs are
 * disabled while state.saving is true, and the photo buttons while state.photoBusy is true.
 * Personal dates are edited through state.draft, which opens a DateEditorDialog, and all dates
 * move as ISO strings that are turned into millis only for the calendar.
 */
package com.valletec.ui.profile

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.valletec.R
import com.valletec.data.me.dto.UserDate
import com.valletec.ui.components.AppPrimaryButton
import com.valletec.ui.components.AppSecondaryButton
import com.valletec.ui.components.AppSwitch
import com.valletec.ui.components.AppTextField
import com.valletec.ui.components.AppTopBar
import com.valletec.ui.components.OptionPicker
import com.valletec.ui.components.RemoteImage
import com.valletec.ui.format.formatDate
import com.valletec.ui.format.isoDateToMillis
import com.valletec.ui.format.millisToIsoDate
import org.koin.androidx.compose.koinViewModel

/**
 * Fixed diameter of the circular avatar box; the remote image and the progress spinner are both
 * drawn inside this square.
 */
private val AvatarSize = 96.dp

/** Gender options with their labels; null is the "not set" choice. */
private val GENDERS: List<Pair<Gender?, Int>> = listOf(
    null to R.string.personal_not_set,
    Gender.MALE to R.string.personal_gender_male,
    Gender.FEMALE to R.string.personal_gender_female,
)

/** Marital options with labels agreeing with the selected gender. */
private fun maritalOptions(gender: Gender?): List<Pair<Boolean?, Int>> = listOf(
    null to R.string.personal_not_set,
    true to when (gender) {
        // With no gender chosen the neutral label is used; for example, choosing Gender.FEMALE
        // makes the true option show personal_married_f.
        null -> R.string.personal_married
        Gender.MALE -> R.string.personal_married_m
        Gender.FEMALE -> R.string.personal_married_f
    },
    false to when (gender) {
        // The same gender mapping applies to the false option. The order null, true, false never
        // changes, so state.married still matches its option when the labels change.
        null -> R.string.personal_single
        Gender.MALE -> R.string.personal_single_m
        Gender.FEMALE -> R.string.personal_single_f
    },
)

/**
 * Personal data screen - edits name, birth date, gender, marital status,
 * Telegram and WhatsApp, lists the personal dates, and keeps the profile
 * photo. Changes are applied by an explicit "Save".
 */
@Composable
fun PersonalScreen(
    onBack: () -> Unit,
    viewModel: PersonalViewModel = koinViewModel(),
) {
    // collectAsState recomposes the screen on every new PersonalUiState, and every widget below
    // reads from this one snapshot.
    val state by viewModel.state.collectAsState()
    // The system photo picker.
    val photoPicker = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia(),
    ) { uri: Uri? -> uri?.let(viewModel::setPhoto) }

    // Return after a successful save.
    LaunchedEffect(state.saved) { if (state.saved) onBack() }

    // The dialog stays shown for as long as state.draft is non-null. Closing it after saveDraft or
    // dismissDraft depends on the view model clearing the draft.
    state.draft?.let { draft ->
        DateEditorDialog(
            draft = draft,
            onTitle = viewModel::onDraftTitleChange,
            onDate = viewModel::onDraftDateChange,
            onYearly = viewModel::onDraftYearlyChange,
            onSave = viewModel::saveDraft,
            onDismiss = viewModel::dismissDraft,
        )
    }

    // Only the inner column scrolls, so the top bar and its back action stay in place.
    Column(Modifier.fillMaxSize()) {
        AppTopBar(
            title = stringResource(R.string.personal_title),
            onBack = onBack,
        )
        // imePadding comes after verticalScroll, so the keyboard height is added as padding inside
        // the scrolled content. This lets the lower fields scroll clear of the keyboard.
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .imePadding()
                    .padding(vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Launching with ImageOnly limits the system picker to images. A chosen Uri reaches
            // viewModel.setPhoto, and a cancelled pick returns null, which does nothing.
            PhotoBlock(
                state = state,
                onPick = { photoPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
                onRemove = viewModel::removePhoto,
            )

            // Like the other inputs below, the name field is read-only while state.saving is true,
            // so the values cannot change during a save.
            AppTextField(
                value = state.name,
                onValueChange = viewModel::onNameChange,
                label = stringResource(R.string.personal_name),
                modifier = Modifier.padding(horizontal = 16.dp),
                placeholder = stringResource(R.string.personal_name_placeholder),
                enabled = !state.saving,
            )

            // The birth date is an ISO string or null; DateRow reports null when the user clears
            // it.
            DateRow(
                title = R.string.personal_birth_date,
                value = state.birthDate,
                enabled = !state.saving,
                onChange = viewModel::setBirthDate,
            )

            Column(
                modifier = Modifier.padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // A null state.gender selects the "not set" entry of GENDERS.
                OptionPicker(
                    label = R.string.personal_gender,
                    options = GENDERS,
                    selected = state.gender,
                    onSelect = viewModel::setGender,
                    enabled = !state.saving,
                )
                // The option list is rebuilt on each recomposition from the current gender.
                // Switching gender relabels the marital choices without touching state.married.
                OptionPicker(
                    label = R.string.personal_marital,
                    options = maritalOptions(state.gender),
                    selected = state.married,
                    onSelect = viewModel::setMarried,
                    enabled = !state.saving,
                )
                // An ASCII keyboard is requested for the Telegram field.
                AppTextField(
                    value = state.telegram,
                    onValueChange = viewModel::onTelegramChange,
                    label = stringResource(R.string.personal_telegram),
                    placeholder = stringResource(R.string.personal_telegram_placeholder),
                    enabled = !state.saving,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Ascii),
                )
            }

            // The switch state comes only from state.whatsapp; toggling calls setWhatsapp and
            // waits for the new state.
            ListItem(
                headlineContent = { Text(stringResource(R.string.personal_whatsapp)) },
                trailingContent = {
                    AppSwitch(
                        checked = state.whatsapp,
                        onCheckedChange = viewModel::setWhatsapp,
                        enabled = !state.saving,
                    )
                },
            )

            // errorMessage holds a string resource id, resolved here with stringResource; null
            // shows nothing.
            state.errorMessage?.let { error ->
                Text(
                    text = stringResource(error),
                    modifier = Modifier.padding(horizontal = 16.dp),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // The button shows a loading state while state.saving is true. Leaving the screen
            // happens through the saved effect, not through this click.
            AppPrimaryButton(
                text = stringResource(R.string.personal_save),
                onClick = viewModel::save,
                modifier = Modifier.padding(horizontal = 16.dp),
                loading = state.saving,
            )

            // The dates block sits below Save, and its add, edit and delete actions do not check
            // state.saving.
            DatesBlock(
                state = state,
                onAdd = viewModel::startAddDate,
                onEdit = viewModel::startEditDate,
                onDelete = viewModel::deleteDate,
            )
        }
    }
}

/**
 * Declared on ColumnScope so the avatar can use align(Alignment.CenterHorizontally) inside the
 * caller's Column.
 */
@Composable
private fun ColumnScope.PhotoBlock(
    state: PersonalUiState,
    onPick: () -> Unit,
    onRemove: () -> Unit,
) {
    Box(
        modifier =
            Modifier
                .size(AvatarSize)
                .align(Alignment.CenterHorizontally)
                .background(MaterialTheme.colorScheme.surfaceContainerHigh, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // The Person icon is passed as RemoteImage's trailing content, clipped to the same circle
        // as the photo.
        RemoteImage(state.photoUrl, CircleShape) {
            Icon(imageVector = Icons.Filled.Person, contentDescription = null)
        }
        // Drawn after the image in the same Box, the spinner sits on top of the avatar's centre.
        if (state.photoBusy) CircularProgressIndicator()
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top,
    ) {
        // One flag disables both photo buttons while a photo operation is under way.
        val enabled = !state.photoBusy
        TextButton(onClick = onPick, enabled = enabled) {
            Text(stringResource(R.string.personal_photo_change))
        }
        // Remove is offered only when a photo URL exists.
        if (state.photoUrl != null) {
            TextButton(onClick = onRemove, enabled = enabled) {
                Text(stringResource(R.string.personal_photo_remove))
            }
        }
    }
    // Photo errors have their own message, shown under the buttons and apart from the form's
    // errorMessage.
    state.photoErrorMessage?.let { error ->
        Text(
            text = stringResource(error),
            modifier = Modifier.padding(horizontal = 16.dp),
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

@Composable
private fun DatesBlock(
    state: PersonalUiState,
    onAdd: () -> Unit,
    onEdit: (UserDate) -> Unit,
    onDelete: (String) -> Unit,
) {
    ListItem(
        headlineContent = { Text(stringResource(R.string.personal_dates)) },
        supportingContent = { Text(stringResource(R.string.personal_dates_hint)) },
    )
    // The spinner shows only while loading with no dates yet, so a reload keeps the current list
    // visible. The empty text needs both an empty list and no error. An empty list with an error
    // shows neither here, only the error text below.
    when {
        state.datesLoading && state.dates.isEmpty() -> CircularProgressIndicator(Modifier.padding(horizontal = 16.dp))
        state.dates.isEmpty() && state.datesErrorMessage == null ->
            Text(
                text = stringResource(R.string.personal_dates_empty),
                modifier = Modifier.padding(horizontal = 16.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
    }
    // Tapping a row passes the whole UserDate to onEdit, while delete passes only its id.
    state.dates.forEach { date ->
        ListItem(
            headlineContent = { Text(date.title) },
            supportingContent = {
                Text(
                    if (date.yearly) {
                        // For yearly dates, the formatted date is put into the
                        // personal_date_yearly_value format string; one-off dates show the plain
                        // formatted date.
                        stringResource(R.string.personal_date_yearly_value, formatDate(date.date))
                    } else {
                        formatDate(date.date)
                    },
                )
            },
            modifier = Modifier.clickable { onEdit(date) },
            trailingContent = {
                IconButton(onClick = { onDelete(date.id) }) {
                    Icon(
                        imageVector = Icons.Filled.Delete,
                        contentDescription = stringResource(R.string.personal_date_delete),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            },
        )
    }
    // The dates error is shown under whatever list rows exist.
    state.datesErrorMessage?.let { error ->
        Text(
            text = stringResource(error),
            modifier = Modifier.padding(horizontal = 16.dp),
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
    // Adding a date is never disabled, even while dates are loading or saving.
    AppSecondaryButton(
        text = stringResource(R.string.personal_date_add),
        onClick = onAdd,
        modifier = Modifier.padding(horizontal = 16.dp),
    )
}

/**
 * A labelled row with a date chosen in a calendar - the ISO string is shown
 * formatted here and can be cleared.
 */
@Composable
fun DateRow(
    title: Int,
    value: String?,
    enabled: Boolean,
    onChange: (String?) -> Unit,
) {
    // The dialog flag is local to this row, so it resets whenever the row leaves composition.
    var showPicker by remember { mutableStateOf(false) }
    if (showPicker) {
        // A confirmed pick both reports the new ISO date and closes the dialog, while a dismiss
        // only closes it.
        DatePickerPrompt(
            initial = value,
            onPick = {
                onChange(it)
                showPicker = false
            },
            onDismiss = { showPicker = false },
        )
    }
    // When enabled is false, the row cannot be tapped, so the calendar cannot open during a save.
    ListItem(
        headlineContent = { Text(stringResource(title)) },
        supportingContent = {
            Text(value?.let { formatDate(it) } ?: stringResource(R.string.personal_not_set))
        },
        modifier = Modifier.clickable(enabled = enabled) { showPicker = true },
        trailingContent = {
            if (value != null) {
                // Clearing sends null at once without opening the calendar; the button exists only
                // while a value is set.
                IconButton(onClick = { onChange(null) }, enabled = enabled) {
                    Icon(
                        imageVector = Icons.Filled.Clear,
                        contentDescription = stringResource(R.string.personal_date_clear),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        },
    )
}

/** A calendar dialog returning an ISO date string. */
@Composable
fun DatePickerPrompt(
    initial: String?,
    onPick: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // The ISO value is turned into millis for the picker, and a null initial opens it with no
    // selection. Each time the dialog opens, this state is created fresh from the current value.
    val state =
        rememberDatePickerState(initialSelectedDateMillis = initial?.let(::isoDateToMillis))
    // OK stays disabled until a day is selected. Confirming passes the selection through
    // millisToIsoDate to onPick, while Cancel and outside taps call onDismiss.
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = { state.selectedDateMillis?.let { onPick(millisToIsoDate(it)) } },
                enabled = state.selectedDateMillis != null,
            ) { Text(stringResource(R.string.action_ok)) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_cancel)) }
        },
    ) { DatePicker(state = state) }
}
