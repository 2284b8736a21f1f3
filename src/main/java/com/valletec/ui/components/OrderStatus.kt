/*
 * Draws a fixed-size pill for an order status. The status alone picks a background and text color
 * pair, while the label comes from orderStatusLabelRes, which also reads the payment method. The
 * color choices and the label lookup both match exact, case-sensitive strings, so an unrecognized
 * status still renders with primary colors and its raw text.
 */
package com.valletec.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.valletec.ui.theme.extendedColors

@Composable
fun OrderStatusPill(
    status: String,
    paymentMethod: String,
) {
    // Only "ready" uses the extended success colors, and both cancellation states share the error
    // container; "new", "accepted", "in_progress" and any unknown status fall to the primary
    // container.
    val container =
        when (status) {
            "ready" -> MaterialTheme.extendedColors.success.colorContainer
            "paid" -> MaterialTheme.colorScheme.surfaceContainerHigh
            "rejected_by_seller" -> MaterialTheme.colorScheme.errorContainer
            "cancelled_by_client" -> MaterialTheme.colorScheme.errorContainer
            else -> MaterialTheme.colorScheme.primaryContainer
        }
    // Each branch pairs with the same branch above so the text keeps contrast on its background; a
    // status added to one when but not the other gets mismatched colors.
    val onContainer =
        when (status) {
            "ready" -> MaterialTheme.extendedColors.success.onColorContainer
            "paid" -> MaterialTheme.colorScheme.onSurfaceVariant
            "rejected_by_seller" -> MaterialTheme.colorScheme.onErrorContainer
            "cancelled_by_client" -> MaterialTheme.colorScheme.onErrorContainer
            else -> MaterialTheme.colorScheme.onPrimaryContainer
        }
    // Width and height are fixed, so every pill has the same size whatever its label; a long label
    // is cut with an ellipsis on one line instead of widening the pill.
    Box(
        modifier =
            Modifier
                .width(110.dp)
                .height(24.dp)
                .background(container, MaterialTheme.shapes.medium),
        contentAlignment = Alignment.Center,
    ) {
        // Unknown statuses fall back to the raw status string.
        val label = orderStatusLabelRes(status, paymentMethod)
        val text = if (label != null) stringResource(label) else status
        Text(
            text = text,
            style = MaterialTheme.typography.labelMedium,
            color = onContainer,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
        )
    }
}
