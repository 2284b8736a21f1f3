/*
 * Holds the composable lambdas for an order-cancellation confirmation (title, body text, yes and
 * no labels) and a spinning progress indicator, each stored once on a single object so callers
 * reuse the same lambda instances instead of creating new ones.
 */
package com.valletec.ui.orders

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.valletec.R

object OrderDetailScreenSingletons {
    internal
    /**
     * The RowScope receiver matches button content slots, and the label resolves from string
     * resources each time it composes.
     */
    val cancelYesButton: @Composable RowScope.() -> Unit = {
      Text(text=stringResource(R.string.order_cancel_confirm_yes))
    }


    internal
    val cancelNoButton: @Composable RowScope.() -> Unit = {
      Text(text=stringResource(R.string.order_cancel_confirm_no))
    }


    internal
    val cancelConfirmTitle: @Composable () -> Unit = {
      Text(text=stringResource(R.string.order_cancel_confirm_title))
    }


    internal
    val cancelConfirmText: @Composable () -> Unit = {
      Text(text=stringResource(R.string.order_cancel_confirm_text))
    }


    internal val progressIndicator: @Composable () -> Unit = {
      CircularProgressIndicator()
    }

}
