/*
 * Resolves an order status string to its label resource by exact match; "paid" is the only status
 * whose label also depends on the payment method.
 */
package com.valletec.ui.components

import com.valletec.R

/** Maps an order status to its label resource, or null for an unknown status. */
fun orderStatusLabelRes(
    status: String,
    paymentMethod: String,
): Int? =
    when (status) {
        "new" -> R.string.order_status_new
        "accepted" -> R.string.order_status_accepted
        "rejected_by_seller" -> R.string.order_status_rejected_by_seller
        "in_progress" -> R.string.order_status_in_progress
        "ready" -> R.string.order_status_ready
        "paid" ->
            if (paymentMethod == "online") {
                // An online "paid" order reads as handed over; any other method string, including
                // an empty one, reads as paid.
                R.string.order_status_handed_over
            } else {
                R.string.order_status_paid
            }
        "cancelled_by_client" -> R.string.order_status_cancelled_by_client
        else -> null
    }
