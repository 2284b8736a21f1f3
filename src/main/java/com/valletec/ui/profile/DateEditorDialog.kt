/*
 * Renders the add-or-edit dialog for one user date entirely from the DateDraft it is given and
 * reports every edit through its callbacks, so the shown values change only when the caller passes
 * an updated draft. Its only state of its own is whether the calendar picker is open. While
 * draft.saving is true, the title field, date button, switch and Save are disabled, but Cancel and
 * outside dismissal still work.
 */
package com.valletec.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.valletec.R
import com.valletec.ui.components.AppSecondaryButton
import com.valletec.ui.components.AppSwitch
import com.valletec.ui.components.AppTextField
import com.valletec.ui.format.formatDate

/**
 * Editor of one user date (add when [DateDraft.id] is null, edit otherwise): title, a date from
 * the calendar and the yearly switch. Inputs and Save are disabled while the draft is saving.
 */
@Composable
fun DateEditorDialog(
    draft: DateDraft,
    onTitle: (String) -> Unit,
    onDate: (String) -> Unit,
    onYearly: (Boolean) -> Unit,
    onSave: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Whether the calendar is open lives only in this composition, as in DateRow.
    var showPicker by remember { mutableStateOf(false) }
    // The picker is composed beside the AlertDialog, not inside it, and exists only while
    // showPicker is true.
    if (showPicker) {
        // Starts from draft.date, which may be null. A pick goes to onDate and closes the picker;
        // a dismissal closes it without touching the draft.
        DatePickerPrompt(
            initial = draft.date,
            onPick = {
                onDate(it)
                showPicker = false
            },
            onDismiss = { showPicker = false },
        )
    }

    // onDismissRequest is onDismiss, so a tap outside or back acts like Cancel, and neither is
    // blocked while saving.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = onSave,
                enabled = !draft.saving,
                content = DateEditorDialogSingletons.saveButton,
            )
        },
        dismissButton = {
            TextButton(onClick = onDismiss, content = DateEditorDialogSingletons.cancelButton)
        },
        title = DateEditorDialogSingletons.titleText,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Shows draft.title, so typed text appears in the field only after the caller
                // feeds the new title back through the draft.
                AppTextField(
                    value = draft.title,
                    onValueChange = onTitle,
                    label = stringResource(R.string.personal_date_title),
                    placeholder = stringResource(R.string.personal_date_title_placeholder),
                    enabled = !draft.saving,
                )
                // Shows the chosen date, or the prompt to pick one; a tap opens the calendar.
                AppSecondaryButton(
                    text = draft.date?.let { formatDate(it) } ?: stringResource(R.string.personal_date_pick),
                    onClick = { showPicker = true },
                    enabled = !draft.saving,
                )
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f) gives the label the width the switch leaves, so a long label
                    // wraps instead of pushing the switch off the row.
                    Text(
                        stringResource(R.string.personal_date_yearly),
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    AppSwitch(checked = draft.yearly, onCheckedChange = onYearly, enabled = !draft.saving)
                }
                // error is a string resource id; when it is null, nothing is drawn below the
                // switch.
                draft.error?.let { error ->
                    Text(
                        text = stringResource(error),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        },
    )
}
