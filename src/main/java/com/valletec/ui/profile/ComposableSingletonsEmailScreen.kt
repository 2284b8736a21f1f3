package com.valletec.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.valletec.R

/**
 * These texts capture nothing, so each instance is shared across recompositions.
 */
internal object `ComposableSingletons$EmailScreenKt` {
    /**
     * Button texts take a RowScope receiver; the title and body below take none.
     */
    internal val `lambda$_2094228517`: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.email_replace_yes))
    }

    internal val `lambda$_1232394915`: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.action_cancel))
    }

    internal val `lambda$_902674014`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.email_replace_title))
    }

    internal val `lambda$_471757213`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.email_replace_text))
    }

    internal val `lambda$_1060579411`: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.otp_resend))
    }
}
