/*
 * Holds composables stored once as top-level values for an about screen: a section body that
 * stacks the app name over a version line, and a trailing arrow icon.
 */
package com.valletec.ui.about

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.valletec.R

internal val sectionBody: @Composable (ColumnScope.() -> Unit) =
    @Composable {
        Text(stringResource(R.string.app_name), style = MaterialTheme.typography.titleSmall)
        // The version is a fixed literal passed as the format argument of about_version, so it
        // changes only when this code changes.
        Text(
            stringResource(R.string.about_version, "0.10.0-client"),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

internal val arrowIcon: @Composable (() -> Unit) =
    @Composable {
        // A null content description gives the icon no accessibility label of its own.
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null)
    }
