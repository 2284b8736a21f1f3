/*
 * Holds the Save, Cancel and title texts of the date editor dialog as shared lambdas, each
 * resolved at composition.
 */
package com.valletec.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.valletec.R

/**
 * These texts capture nothing, so each instance is shared across recompositions.
 */
internal object DateEditorDialogSingletons {
    /**
     * The RowScope receiver fits these to button content slots.
     */
    internal val saveButton: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.personal_save))
    }

    /**
     * Like saveButton, it fits TextButton content through RowScope.
     */
    internal val cancelButton: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.action_cancel))
    }

    /**
     * Has no receiver, so it fits the AlertDialog title slot.
     */
    internal val titleText: @Composable () -> Unit = {
        Text(text = stringResource(R.string.personal_date_edit_title))
    }
}
