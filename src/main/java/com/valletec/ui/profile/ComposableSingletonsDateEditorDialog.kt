package com.valletec.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.valletec.R

/**
 * These texts capture nothing, so each instance is shared across recompositions.
 */
internal object `ComposableSingletons$DateEditorDialogKt` {
    /**
     * The RowScope receiver fits these to button content slots.
     */
    internal val `lambda$894231260`: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.personal_save))
    }

    internal val `lambda$_1300997606`: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.action_cancel))
    }

    internal val `lambda$_1100683339`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.personal_date_edit_title))
    }
}
