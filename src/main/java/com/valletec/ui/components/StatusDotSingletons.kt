/*
 * Lists the five order statuses, each with its own colored dot, in a padded column, plus a variant
 * that wraps that column in a Surface. The Surface variant calls the column lambda, so both show
 * the same statuses in the same order. Dot colors come partly from the Material color scheme and
 * partly from the theme's extendedColors.
 */
package com.valletec.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.valletec.R
import com.valletec.ui.theme.extendedColors

/**
 * spacedBy puts 8dp only between neighboring dots, while padding adds 16dp around the whole
 * column.
 */
val statusDotColumn: @Composable () -> Unit = {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Warning and success colors are read through .color on extendedColors, unlike the plain
        // colorScheme entries.
        StatusDot(
            label = stringResource(R.string.pos_status_new),
            color = MaterialTheme.extendedColors.warning.color
        )
        StatusDot(
            label = stringResource(R.string.pos_status_in_progress),
            color = MaterialTheme.colorScheme.primary
        )
        StatusDot(
            label = stringResource(R.string.pos_status_ready),
            color = MaterialTheme.extendedColors.success.color
        )
        StatusDot(
            label = stringResource(R.string.pos_status_paid),
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        StatusDot(
            label = stringResource(R.string.pos_status_rejected_by_seller),
            color = MaterialTheme.colorScheme.error
        )
    }
}

/**
 * Surface gives the column the theme's surface background and matching content color.
 */
val statusDotSurface: @Composable () -> Unit = {
    Surface { statusDotColumn() }
}
