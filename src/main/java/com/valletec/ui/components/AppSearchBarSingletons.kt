/*
 * Keeps search bar slot content as top-level composable lambdas, so every caller reuses the same
 * two instances.
 */
package com.valletec.ui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Passing null contentDescription makes the icon decorative and unannounced.
 */
val searchIconContent: @Composable () -> Unit = {
    Icon(Icons.Filled.Search, contentDescription = null)
}

val searchBarTrailing: @Composable ColumnScope.() -> Unit = {}
