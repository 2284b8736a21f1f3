/*
 * Reusable composable lambdas for the business screen: a cart icon, loading spinners, empty-state
 * list rows and image placeholders. Each is stored as a value of a composable function type, so
 * callers can pass it as a slot or invoke it directly. Its receiver type limits where it can run:
 * BoxScope inside a Box, and LazyItemScope inside a lazy list item block. Text is read from string
 * resources during composition, so it follows the current locale.
 */
package com.valletec.ui.catalog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.valletec.R

/**
 * The content description comes from a resource for accessibility, and the onSurfaceVariant tint
 * keeps the icon muted against surfaces.
 */
@Suppress("unused", "MatchingDeclarationName")
internal val businessCartIcon: @Composable (BoxScope.() -> Unit) = {
    Icon(
        Icons.Filled.ShoppingCart,
        contentDescription = stringResource(R.string.action_cart),
        tint = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/**
 * Has no modifier or scope, so the caller's layout decides its size and position.
 */
@Suppress("unused", "MatchingDeclarationName")
internal val businessLoadingIndicator: @Composable (() -> Unit) = {
    CircularProgressIndicator()
}

/**
 * Row for a lazy list when there are no points; it passes the resolved text to Hint.
 */
@Suppress("unused", "MatchingDeclarationName")
internal val businessNoPointsItem: @Composable (LazyItemScope.() -> Unit) = {
    Hint(stringResource(R.string.business_no_points))
}

/**
 * Full width with 24dp padding, so the spinner sits centred within its own list row.
 */
@Suppress("unused", "MatchingDeclarationName")
internal val businessMenuLoadingItem: @Composable (LazyItemScope.() -> Unit) = {
    Box(
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator()
    }
}

/**
 * Row for a lazy list when the menu has no entries.
 */
@Suppress("unused", "MatchingDeclarationName")
internal val businessMenuEmptyItem: @Composable (LazyItemScope.() -> Unit) = {
    Hint(stringResource(R.string.business_menu_empty))
}

// Translucent placeholder shown in place of a missing image.
@Suppress("unused", "MatchingDeclarationName")
internal val businessImagePlaceholder: @Composable (() -> Unit) = {
    Box(
        modifier =
            Modifier
                .size(56.dp)
                .alpha(0.4f)
                .background(
                    MaterialTheme.colorScheme.primary,
                    MaterialTheme.shapes.medium,
                ),
    )
}

/**
 * Smaller variant: 24dp with alpha 0.5 and an extraSmall shape, compared with 56dp, 0.4 and medium
 * above. Alpha comes before background in the chain, so the fill is drawn translucent.
 */
@Suppress("unused", "MatchingDeclarationName")
internal val businessSmallImagePlaceholder: @Composable (() -> Unit) = {
    Box(
        modifier =
            Modifier
                .size(24.dp)
                .alpha(0.5f)
                .background(
                    MaterialTheme.colorScheme.primary,
                    MaterialTheme.shapes.extraSmall,
                ),
    )
}
