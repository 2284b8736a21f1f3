/*
 * Gathers fixed icons and texts for photo, dates, WhatsApp and button slots into one object, so
 * each lambda is built once and reused. Labels, content descriptions and the person icon's tint
 * are read when a lambda runs, so locale and theme changes still show. Lambdas with a RowScope
 * receiver fill button content; the rest fill plain slots.
 */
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
object PersonalScreenSingletons {
   /**
    * contentDescription is null, so accessibility services treat this icon as decorative and skip
    * it.
    */
   internal val personIcon: @Composable () -> Unit = {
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
   internal val changePhotoButton: @Composable RowScope.() -> Unit = {
      Text(stringResource(R.string.personal_photo_change))
   }
   /**
    * The other photo action, with the same RowScope shape as changePhotoButton.
    */
   internal val removePhotoButton: @Composable RowScope.() -> Unit = {
      Text(stringResource(R.string.personal_photo_remove))
   }
   /**
    * Each val in this object is created once, so the same lambda instance is passed on every
    * recomposition.
    */
   internal val datesTitle: @Composable () -> Unit = {
      Text(stringResource(R.string.personal_dates))
   }
   /**
    * Companion text to datesTitle, also without a receiver.
    */
   internal val datesHint: @Composable () -> Unit = {
      Text(stringResource(R.string.personal_dates_hint))
   }
   /**
    * This icon and the next carry a content description because screen readers have no other label
    * for their action.
    */
   internal val deleteDateIcon: @Composable () -> Unit = {
      Icon(Icons.Filled.Delete, contentDescription = stringResource(R.string.personal_date_delete))
   }
   /**
    * A Close icon labelled by personal_date_clear, kept distinct from the Delete icon above.
    */
   internal val clearDateIcon: @Composable () -> Unit = {
      Icon(Icons.Filled.Close, contentDescription = stringResource(R.string.personal_date_clear))
   }
   /**
    * RowScope labels for button content, as is cancelButton below.
    */
   internal val doneButton: @Composable RowScope.() -> Unit = {
      Text(stringResource(R.string.action_done))
   }
   internal val cancelButton: @Composable RowScope.() -> Unit = {
      Text(stringResource(R.string.action_cancel))
   }
   /**
    * A plain slot with no receiver; no tint or style is set, so the slot's defaults apply.
    */
   internal val whatsappLabel: @Composable () -> Unit = {
      Text(stringResource(R.string.personal_whatsapp))
   }
}
