/*
 * Holds fixed content lambdas for icons, button labels, a spinner and tab labels. Each is a val of
 * an object, so its lambda is created once and the same instance goes to every composition. Texts
 * and colours are still looked up through stringResource and MaterialTheme each time the lambda
 * runs. The receiver type decides which slot a lambda fits: BoxScope for box content, RowScope for
 * button content, and none for plain slots.
 */
package com.valletec.ui.orders

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.valletec.R

/**
 * Shared, state-free content lambdas. Anything that depends on screen state must be passed in by
 * the caller, not captured here.
 */
object OrdersListScreenSingletons {
    /**
     * The BoxScope receiver matches box content slots. The tint comes from the theme each time
     * this is composed, so theme switches apply.
     */
    internal val cartIcon: @Composable BoxScope.() -> Unit = {
      Icon(
        imageVector = Icons.Filled.ShoppingCart, contentDescription =
        stringResource(R.string.action_cart), tint =
        MaterialTheme.colorScheme.onSurfaceVariant, )
    }


    /**
     * Takes no scope receiver, unlike cartIcon, so it fits plain () slots; its content description
     * is read from resources at composition.
     */
    internal val refreshIcon: @Composable () -> Unit = {
      Icon(
        imageVector = Icons.Filled.Refresh, contentDescription =
        stringResource(R.string.action_refresh), tint =
        MaterialTheme.colorScheme.onSurfaceVariant, )
    }


    /**
     * Uses labelMedium while loginButton uses labelLarge, so these two buttons differ in text
     * size.
     */
    internal val okButton: @Composable RowScope.() -> Unit = {
      Text(text =
          stringResource(R.string.action_ok),
        color = MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.labelMedium)
    }


    internal val loginButton: @Composable RowScope.() -> Unit = {
      Text(text =
          stringResource(R.string.action_login),
        color = MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.labelLarge)
    }


    /**
     * Called without a progress value, so the spinner is indeterminate and takes its size and
     * colour from the defaults.
     */
    internal val progressIndicator: @Composable () -> Unit = {
      CircularProgressIndicator()
    }


    internal val activeTabLabel: @Composable () -> Unit = {
      Text(text =
          stringResource(R.string.orders_tab_active))
    }


    /**
     * Same shape as activeTabLabel; the tab text is resolved at composition.
     */
    internal val doneTabLabel: @Composable () -> Unit = {
      Text(text = stringResource(R.string.orders_tab_done))
    }

}
