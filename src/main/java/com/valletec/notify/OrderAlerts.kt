/*
 * Turns each order event from the source into a system notification with localized title and text.
 * After start, events are collected in the given scope and passed one at a time to show, which
 * builds the strings from string resources and hands them to the notifier. Nothing is shown until
 * start is called, and each call launches one more collector.
 */
package com.valletec.notify

import android.content.Context
import com.valletec.R
import com.valletec.ui.components.orderStatusLabelRes
import com.valletec.ui.format.formatAmount
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// производит системные уведомления о событиях заказов
internal class OrderAlerts(
    private val context: Context,
    private val source: OrderEventSource,
    private val notifier: OrderNotifier,
    private val scope: CoroutineScope,
) {
    fun start() {
        scope.launch {
            // Events are handled one after another on this coroutine, and collection lasts until
            // the flow completes or the scope is cancelled.
            source.events.collect(::show)
        }
    }

    private fun show(event: OrderEvent) {
        // Both event kinds for the same order give the notifier the same id.
        val id = event.orderId.hashCode()
        // A status with no label resource shows its raw status string as the text.
        when (event) {
            is OrderEvent.NewOrder -> notifier.show(
                notificationId = id,
                title = context.getString(R.string.notification_new_order_title),
                text = context.getString(
                    R.string.notification_new_order_text,
                    event.orderNumber,
                    context.getString(R.string.money_sum, formatAmount(event.totalTiyin)),
                ),
            )
            is OrderEvent.StatusChanged -> notifier.show(
                notificationId = id,
                title = context.getString(
                    R.string.notification_order_status_title,
                    event.orderNumber,
                ),
                text = orderStatusLabelRes(event.status, event.paymentMethod)
                    ?.let { context.getString(it) } ?: event.status,
            )
        }
    }
}
