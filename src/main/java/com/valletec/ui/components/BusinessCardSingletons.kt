/*
 * Defines one shared composable that draws an empty 28dp square outlined in the theme's
 * outlineVariant color with extraSmall corners.
 */
package com.valletec.ui.components

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The Box has no children, so its size and border alone make it visible.
 */
val businessCardBox: @Composable () -> Unit = {
    Box(
        Modifier
            .size(28.dp)
            .border(2.dp, MaterialTheme.colorScheme.outlineVariant, MaterialTheme.shapes.extraSmall)
    )
}
