package com.valletec.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.valletec.R

// Shared composable content used by the personal screen.
object ComposableSingletonsPersonalScreenKt {
   /**
    * contentDescription is null, so accessibility services treat this icon as decorative and skip
    * it.
    */
   internal val lambda_366898405: @Composable () -> Unit = {
      Icon(
         Icons.Filled.Person,
         contentDescription = null,
         modifier = Modifier.size(48.dp),
         tint = MaterialTheme.colorScheme.onSurfaceVariant
      )
   }
   /**
    * The RowScope receiver lets this lambda fill slots whose content runs inside a row, such as
    * button content. The label is looked up at composition, so it follows the current locale.
    */
   internal val lambda_1628322670: @Composable RowScope.() -> Unit = {
      Text(stringResource(R.string.personal_photo_change))
   }
   internal val lambda_1481732489: @Composable RowScope.() -> Unit = {
      Text(stringResource(R.string.personal_photo_remove))
   }
   /**
    * Each val in this object is created once, so the same lambda instance is passed on every
    * recomposition.
    */
   internal val lambda_1585941280: @Composable () -> Unit = {
      Text(stringResource(R.string.personal_dates))
   }
   internal val lambda_1040741533: @Composable () -> Unit = {
      Text(stringResource(R.string.personal_dates_hint))
   }
   /**
    * This icon and the next carry a content description because screen readers have no other label
    * for their action.
    */
   internal val lambda_1203362233: @Composable () -> Unit = {
      Icon(Icons.Filled.Delete, contentDescription = stringResource(R.string.personal_date_delete))
   }
   internal val lambda_682524430: @Composable () -> Unit = {
      Icon(Icons.Filled.Close, contentDescription = stringResource(R.string.personal_date_clear))
   }
   internal val lambda_1200274592: @Composable RowScope.() -> Unit = {
      Text(stringResource(R.string.action_done))
   }
   internal val lambda_615502942: @Composable RowScope.() -> Unit = {
      Text(stringResource(R.string.action_cancel))
   }
   internal val lambda_1590566373: @Composable () -> Unit = {
      Text(stringResource(R.string.personal_whatsapp))
   }
}
