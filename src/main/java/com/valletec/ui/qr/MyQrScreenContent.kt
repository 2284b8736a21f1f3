/*
 * Supplies two composable pieces for the QR screen: the icon-and-label content of a scan button,
 * and the heading of the favorites section in a lazy grid. Both take their text from string
 * resources.
 */
package com.valletec.ui.qr

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.valletec.R

/**
 * The RowScope receiver means this can only be called inside a Row-based scope, such as a button's
 * content.
 */
@Composable
internal fun RowScope.QrScanButtonContent() {
    // No content description, because the text label beside it already names the action.
    Icon(
        imageVector = Icons.Filled.QrCodeScanner,
        contentDescription = null,
        modifier = Modifier.size(ButtonDefaults.IconSize),
    )
    Spacer(modifier = Modifier.size(ButtonDefaults.IconSpacing))
    Text(stringResource(R.string.qr_scan))
}

@Composable
internal fun LazyGridItemScope.QrFavoritesTitle() {
    // The 16 dp top padding separates this heading from the grid items above it.
    Text(
        text = stringResource(R.string.qr_favorites),
        modifier = Modifier.padding(top = 16.dp),
        color = MaterialTheme.colorScheme.onSurface,
        style = MaterialTheme.typography.titleMedium,
    )
}
