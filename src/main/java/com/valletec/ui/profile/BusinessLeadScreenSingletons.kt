/*
 * Holds fixed heading, subtitle, comment and placeholder texts as shared lambdas. The heading pair
 * stacks in a ColumnScope slot with onSurface and onSurfaceVariant colours, and the rest fill
 * plain slots.
 */
package com.valletec.ui.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.valletec.R

/**
 * Each lambda reads only string resources and the theme and captures no state, so one shared
 * instance serves every composition.
 */
internal object BusinessLeadScreenSingletons {
    // Heading and subtitle shown inside the lead section card
    internal val headerContent: @Composable ColumnScope.() -> Unit = {
        Text(
            text = stringResource(R.string.lead_heading),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.titleMedium
        )
        Text(
            text = stringResource(R.string.lead_subtitle),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium
        )
    }

    /**
     * A plain () slot with no scope receiver, unlike the column content above.
     */
    internal val commentText: @Composable () -> Unit = {
        Text(text = stringResource(R.string.lead_comment))
    }

    /**
     * Same plain shape as commentText; its text is read at composition, so it follows the current
     * locale.
     */
    internal val commentPlaceholder: @Composable () -> Unit = {
        Text(text = stringResource(R.string.lead_comment_placeholder))
    }
}
