/*
 * Cart icon and loading spinner for the catalog screen, built the same way as the business
 * screen's.
 */
package com.valletec.ui.catalog

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.material3.MaterialTheme

import com.valletec.R

/**
 * Can only be invoked inside a Box because of its BoxScope receiver; the tint comes from the
 * current theme.
 */
@Suppress("unused", "MatchingDeclarationName")
internal val catalogCartIcon: @Composable (BoxScope.() -> Unit) = {
    Icon(
        Icons.Filled.ShoppingCart,
        contentDescription = stringResource(R.string.action_cart),
        tint = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/**
 * Unsized spinner that is placed by its caller.
 */
@Suppress("unused", "MatchingDeclarationName")
internal val catalogLoadingIndicator: @Composable (() -> Unit) = {
    CircularProgressIndicator()
}
