/*
 * Holds fixed texts keyed to email string resources as shared lambdas, each reading its resource
 * at composition.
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
internal object EmailScreenSingletons {
    /**
     * Button texts take a RowScope receiver; the title and body below take none.
     */
    internal val replaceYesButton: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.email_replace_yes))
    }

    /**
     * Uses the shared action_cancel string rather than an email-specific one.
     */
    internal val replaceCancelButton: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.action_cancel))
    }

    internal val replaceTitle: @Composable () -> Unit = {
        Text(text = stringResource(R.string.email_replace_title))
    }

    /**
     * Paired with replaceTitle; it has no receiver, so it fits a plain text slot.
     */
    internal val replaceText: @Composable () -> Unit = {
        Text(text = stringResource(R.string.email_replace_text))
    }

    /**
     * A RowScope button label like the replace buttons, used for the resend action.
     */
    internal val resendButton: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.otp_resend))
    }
}
