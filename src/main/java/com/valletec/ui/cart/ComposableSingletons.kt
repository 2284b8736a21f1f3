/*
 * Holds fixed pieces of cart and checkout UI as composable lambdas kept in object properties, so
 * each piece is one shared instance that callers pass into slot parameters. Each lambda resolves
 * its string resource and theme colours only when it is composed, so text and colours follow the
 * current locale and theme. The lambdas typed with a RowScope receiver fit slots declared as
 * RowScope.() -> Unit, such as a text button's content. One lambda, the segmented option, reuses
 * another property as its label, which ties the order of the declarations together.
 */
package com.valletec.ui.cart

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.valletec.R

/**
 * Static slot content for the cart / checkout surfaces.
 */
object ComposableSingletons {

    /** "Clear cart" text button label. */
    internal val clearLabel: @Composable RowScope.() -> Unit =
        @Composable {
            // The muted onSurfaceVariant colour sets this action apart from the primary-coloured
            // login hint and retry labels.
            Text(
                text = stringResource(R.string.cart_clear),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium
            )
        }

    /** Login hint text button label. */
    internal val loginHintLabel: @Composable RowScope.() -> Unit =
        @Composable {
            Text(
                text = stringResource(R.string.cart_login_hint),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelMedium
            )
        }

    /** Outlined empty square. */
    internal val emptyBox: @Composable () -> Unit =
        @Composable {
            // The box has no content of its own, so the outline drawn by the border is the only
            // visible part at 27 by 27 dp.
            androidx.compose.foundation.layout.Box(
                modifier = Modifier
                    .size(27.dp)
                    .border(
                        width = 2.dp,
                        color = MaterialTheme.colorScheme.outlineVariant,
                        shape = MaterialTheme.shapes.extraSmall
                    )
            )
        }

    /** Half-transparent filled square in the primary colour. */
    internal val primaryDot: @Composable () -> Unit =
        @Composable {
            // Because alpha comes before background in the chain, the fill is drawn inside the
            // half-opacity layer and shows at 50 percent.
            androidx.compose.foundation.layout.Box(
                modifier = Modifier
                    .size(26.dp)
                    .alpha(0.5f)
                    .background(
                        color = MaterialTheme.colorScheme.primary,
                        shape = MaterialTheme.shapes.extraSmall
                    )
            )
        }

    /** Quantity decrement icon. */
    internal val decrementIcon: @Composable () -> Unit =
        @Composable {
            // The content description comes from a string resource so accessibility services can
            // announce the icon in the user's language.
            Icon(
                imageVector = Icons.Filled.Remove,
                contentDescription = stringResource(R.string.cart_decrement)
            )
        }

    /** Quantity increment icon. */
    internal val incrementIcon: @Composable () -> Unit =
        @Composable {
            // This mirrors the decrement icon, with the Add glyph and its own spoken description.
            Icon(
                imageVector = Icons.Filled.Add,
                contentDescription = stringResource(R.string.cart_increment)
            )
        }

    /** Hint shown in the order-comment field. */
    internal val commentHint: @Composable () -> Unit =
        @Composable {
            // The text takes no colour or style here, so the field that hosts it decides how it
            // looks.
            Text(text = stringResource(R.string.cart_comment_hint))
        }

    /** "Retry" label for the checkout-preview error state. */
    internal val retryLabel: @Composable RowScope.() -> Unit =
        @Composable {
            // The primary colour and labelMedium style match the login hint, so both actions look
            // the same.
            Text(
                text = stringResource(R.string.cart_preview_retry),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelMedium
            )
        }

    /** Label of the pickup segmented-button option. */
    internal val pickupText: @Composable () -> Unit =
        @Composable {
            Text(text = stringResource(R.string.cart_fulfilment_pickup))
        }

    /** Pickup segmented-button option. */
    internal val segmentedItem: @Composable SingleChoiceSegmentedButtonRowScope.() -> Unit =
        @Composable {
            // Object properties are initialised in declaration order, so pickupText must stay
            // above this property; if it were moved below, it would still be null when this lambda
            // captures it. An item shape of index 0 and count 1 gives the single button the shape
            // used for a one-item row.
            SegmentedButton(
                selected = true, // the only option; always selected.
                onClick = {},
                shape = SegmentedButtonDefaults.itemShape(index = 0, count = 1),
                label = pickupText
            )
        }

    /** Label of the pay-at-till option. */
    internal val tillText: @Composable () -> Unit =
        @Composable {
            // Only the label is defined here; selection and click handling for this option live
            // wherever it is placed.
            Text(text = stringResource(R.string.cart_payment_till))
        }

    /** Label of the online payment option. */
    internal val onlineText: @Composable () -> Unit =
        @Composable {
            // Like the till label, this is plain Text that takes its style from the surrounding
            // component.
            Text(text = stringResource(R.string.cart_payment_online))
        }
}
