/*
 * Holds the home screen's composable content as lambda values created once when the object
 * initializes and then passed by reference to slots. The progress item wraps the same progress
 * indicator value, so changing the indicator changes both.
 */
package com.valletec.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.valletec.R

// Shared composable lambdas used by the home screen.
object HomeScreenSingletons {
  /**
   * Spinner with no arguments, so size and color come from the library defaults.
   */
  internal val progressIndicator: @Composable () -> Unit = {
    CircularProgressIndicator()
  }

  /**
   * The LazyItemScope receiver lets this be passed directly as an item's content in a lazy list.
   */
  internal val progressItem: @Composable LazyItemScope.() -> Unit = {
    CenterBox(progressIndicator)
  }

  internal val allCategoryLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.business_category_all))
  }

  /**
   * The RowScope receiver fits this as button content; the arrow matches the standard button icon
   * size and has no content description.
   */
  internal val seeAllButton: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.action_see_all))
    Icon(
      Icons.AutoMirrored.Filled.KeyboardArrowRight,
      null,
      Modifier.size(ButtonDefaults.IconSize)
    )
  }
}
