/*
 * Keeps top bar slot content as top-level composable lambdas: an empty actions row and a
 * back-arrow icon.
 */
package com.valletec.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.valletec.R

val topBarActions: @Composable RowScope.() -> Unit = {}

/**
 * The AutoMirrored arrow flips in right-to-left layouts, and its localized string resource label
 * is announced by screen readers.
 */
val backIcon: @Composable () -> Unit = {
    Icon(
        Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = stringResource(R.string.action_back)
    )
}
