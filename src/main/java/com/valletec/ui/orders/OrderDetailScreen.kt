/*
 * Renders one order's detail screen from the state flow of OrderDetailViewModel, and sends user
 * actions (pay, continue, check, cancel) back to that view model. The screen starts the view
 * model's flow when it opens and refreshes it on every resume; a payment URL placed in the state
 * is opened in a Custom Tab. A loaded order is split into a status card, a step timeline, the
 * order card with items and prices, optional text cards, payment controls and a cancel button. The
 * order's status and payment-method strings decide which of these parts appear and which labels
 * they use.
 */
package com.valletec.ui.orders

import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import com.valletec.R
import com.valletec.data.orders.dto.Order
import com.valletec.data.orders.dto.OrderItem
import com.valletec.ui.components.AppDangerButton
import com.valletec.ui.components.AppPrimaryButton
import com.valletec.ui.components.AppSecondaryButton
import com.valletec.ui.components.AppTopBar
import com.valletec.ui.components.OrderStatusPill
import com.valletec.ui.components.PriceBreakdown
import com.valletec.ui.components.RequestNotificationPermission
import com.valletec.ui.components.SectionCard
import com.valletec.ui.format.formatDayTime
import com.valletec.ui.format.formatSum
import com.valletec.ui.format.formatTime
import com.valletec.ui.orders.OrderDetailScreenSingletons.cancelConfirmText
import com.valletec.ui.orders.OrderDetailScreenSingletons.cancelConfirmTitle
import com.valletec.ui.orders.OrderDetailScreenSingletons.cancelNoButton
import com.valletec.ui.orders.OrderDetailScreenSingletons.cancelYesButton
import com.valletec.ui.orders.OrderDetailScreenSingletons.progressIndicator
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun OrderDetailScreen(
    orderId: String,
    payNow: Boolean,
    onBack: () -> Unit,
    viewModel: OrderDetailViewModel = koinViewModel(),
) {
    // The screen reads all of its content from this snapshot, so any change the view model
    // publishes recomposes the whole screen.
    val ui by viewModel.state.collectAsState()
    // Dialog visibility is local UI state, not view model state; it is remembered only while this
    // composable stays in the composition.
    var showCancel by remember { mutableStateOf(false) }
    val context = LocalContext.current

    // Start the detail flow whenever the screen opens with a (different) order.
    LaunchedEffect(orderId) { viewModel.start(orderId, payNow) }
    // Refresh whenever the screen resumes, e.g. after returning from the payment page.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { viewModel.refresh() }

    // Open a pending payment page in a Custom Tab, once.
    LaunchedEffect(ui.payUrlToOpen) {
        // The effect reruns only when the URL value changes, and a null value does nothing. The
        // URL is marked consumed before the tab is launched.
        ui.payUrlToOpen?.let {
            viewModel.consumePayUrl()
            CustomTabsIntent.Builder().build().launchUrl(context, Uri.parse(it))
        }
    }

    RequestNotificationPermission()

    if (showCancel) {
        // Every exit from the dialog (outside tap, No, Yes) hides it first. Only the confirm
        // button calls cancel.
        AlertDialog(
            onDismissRequest = { showCancel = false },
            confirmButton = {
                TextButton(onClick = {
                    showCancel = false
                    viewModel.cancel()
                }, content = cancelYesButton)
            },
            dismissButton = {
                TextButton(onClick = { showCancel = false }, content = cancelNoButton)
            },
            title = cancelConfirmTitle,
            text = cancelConfirmText,
        )
    }

    Column(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface),
    ) {
        AppTopBar(title = "", onBack = onBack)
        // Copying the delegated state into a local val lets the null checks below smart-cast
        // current.error and current.order; a delegated property cannot be smart-cast.
        val current = ui
        // Branch order matters: loading wins over a stale error or order, and an error wins over
        // an order. If none of the three holds, only the top bar is shown.
        when {
            current.loading -> CenterBox(progressIndicator)
            current.error != null -> CenterBox {
                Text(
                    text = stringResource(current.error),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            current.order != null -> {
                val order = current.order
                // Only the exact value "online" counts as online payment; any other method, null
                // included, goes down the offline wording and hides the payment block.
                val paidOnline = order.paymentMethod == "online"
                Column(
                    Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(start = 16.dp, end = 16.dp, top = 20.dp, bottom = 20.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    StatusCard(status = order.status, paidOnline = paidOnline)
                    // The timeline disappears once the order is cancelled —
                    // the status card covers that outcome on its own.
                    if (order.status !in CANCELLED_STATUSES) {
                        StatusTimeline(order, paidOnline)
                    }
                    OrderCard(order)
                    // The seller's reason for rejecting the order, if given.
                    order.rejectionReason?.takeIf { it.isNotBlank() }?.let {
                        LabelledCard(stringResource(R.string.order_rejection_reason), it)
                    }
                    order.comment?.takeIf { it.isNotBlank() }?.let {
                        LabelledCard(stringResource(R.string.order_comment), it)
                    }
                    // Card payment is offered only while the order is still "new", is paid online,
                    // and the state does not flag payments as unavailable.
                    if (order.status == "new" && paidOnline && !current.paymentsUnavailable) {
                        PaymentBlock(
                            order = order,
                            state = current,
                            onPay = { viewModel.startPayment() },
                            onContinue = { viewModel.continuePayment() },
                            onCheck = { viewModel.refresh() },
                        )
                    }
                    // A failed cancel attempt shows its error above the button; it stays after the
                    // refresh that order_not_cancellable triggers, which hides the button.
                    current.cancelError?.let {
                        Text(
                            text = stringResource(it),
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                    // Cancelling is tied to the same "new" status as payment. After a refresh
                    // moves the order on, the button disappears.
                    if (order.status == "new") {
                        // A new order can still be cancelled.
                        // Tapping the button only opens the confirmation dialog. The button is
                        // disabled while a cancel is in flight, so a second request cannot be
                        // started.
                        AppDangerButton(
                            text = stringResource(
                                if (current.cancelling) R.string.order_cancelling
                                else R.string.order_cancel,
                            ),
                            onClick = { showCancel = true },
                            enabled = !current.cancelling,
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun CenterBox(content: @Composable () -> Unit) {
    // Fills the remaining space and centres the single content slot, for the spinner and the error
    // text.
    Box(
        Modifier
            .fillMaxSize()
            .padding(16.dp),
        contentAlignment = Alignment.Center,
    ) { content() }
}

// Bank-card payment controls, shown for unpaid online orders.
@Composable
private fun PaymentBlock(
    order: Order,
    state: OrderDetailUiState,
    onPay: () -> Unit,
    onContinue: () -> Unit,
    onCheck: () -> Unit,
) {
    // The paymentError text at the bottom is shown under whichever branch is active.
    SectionCard {
        when (order.payment?.status) {
            // A null payment and a null payment status both land here, so a missing payment object
            // is treated as "nothing started yet".
            null -> AppPrimaryButton(
                text = stringResource(R.string.order_pay_card),
                onClick = onPay,
                loading = state.startingPayment,
            )
            // A payment session is open: continue it or check its status.
            "created" -> {
                Text(
                    text = stringResource(R.string.order_payment_pending),
                    style = MaterialTheme.typography.titleSmall,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                AppPrimaryButton(
                    text = stringResource(R.string.order_payment_continue),
                    onClick = onContinue,
                    loading = state.startingPayment,
                )
                // Check only calls refresh, so the new payment status arrives through the normal
                // state flow rather than through a separate result.
                AppSecondaryButton(
                    text = stringResource(R.string.order_payment_check),
                    onClick = onCheck,
                )
            }
            // Any other payment status: failure message + retry button.
            else -> {
                Text(
                    text = stringResource(R.string.order_payment_failed),
                    style = MaterialTheme.typography.titleSmall,
                    color = MaterialTheme.colorScheme.error,
                )
                // Retry reuses onPay, so a failed payment starts the same flow as a first payment.
                AppPrimaryButton(
                    text = stringResource(R.string.order_payment_retry),
                    onClick = onPay,
                    loading = state.startingPayment,
                )
            }
        }
        state.paymentError?.let {
            Text(
                text = stringResource(it),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

@Composable
private fun StatusCard(status: String, paidOnline: Boolean) {
    // Title and hint come from two parallel status lookups. An unknown status shows its raw string
    // as the title and an empty hint.
    SectionCard {
        Text(
            text = statusTitle(status, paidOnline),
            style = MaterialTheme.typography.titleSmall,
            color = MaterialTheme.colorScheme.onSurface,
        )
        Text(
            text = statusHint(status, paidOnline),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

// Statuses after which the order has ended (cancelled, either side).
private val CANCELLED_STATUSES = setOf("cancelled_by_client", "rejected_by_seller")

@Composable
private fun LabelledCard(label: String, value: String) {
    // Plain two-line card used for the rejection reason and the client comment; callers skip it
    // for null or blank values.
    SectionCard {
        Text(
            text = label,
            style = MaterialTheme.typography.titleSmall,
            color = MaterialTheme.colorScheme.onSurface,
        )
        Text(
            text = value,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

// Timeline steps in order, each with its label. Online orders show the
// last step as handed over.
private val TIMELINE_STEPS = listOf(
    "accepted" to R.string.order_step_accepted,
    "in_progress" to R.string.order_step_in_progress,
    "ready" to R.string.order_step_ready,
    "paid" to R.string.order_step_paid,
)

// Horizontal progress ladder with step labels and the time each step was reached.
@Composable
private fun StatusTimeline(order: Order, paidOnline: Boolean) {
    // The index comes from the base TIMELINE_STEPS, not from steps, which is why the online
    // variant below keeps the "paid" key. "new", cancelled or unknown statuses give -1, so every
    // dot stays grey. Example: "ready" gives 2, so dots 0–2 are ticked and the last is not.
    val stepIndex = reachedStep(order.status)
    // Each step's moment, parallel to TIMELINE_STEPS (paid → paidAt).
    val dates = listOf(order.acceptedAt, order.startedAt, order.readyAt, order.paidAt)
    // The online variant swaps only the last label and keeps the list length at four, so indices
    // still line up with dates and with stepIndex.
    val steps = if (paidOnline) {
        TIMELINE_STEPS.dropLast(1) + ("paid" to R.string.order_step_handed_over)
    } else {
        TIMELINE_STEPS
    }
    // Fixed-width label columns spread evenly under the dots.
    val gap = 72.dp
    androidx.compose.foundation.layout.Column(Modifier.fillMaxWidth()) {
        androidx.compose.foundation.layout.Row(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Dots joined by connecting lines; a line is coloured when its step is reached.
            steps.forEachIndexed { index, _ ->
                if (index > 0) {
                    Box(
                        Modifier
                            .weight(1f)
                            .height(2.dp)
                            .background(stepColor(index <= stepIndex))
                    )
                }
                // Every dot uses the same index <= stepIndex test as its incoming line, so a
                // coloured line always ends in a ticked dot.
                StepDot(done = index <= stepIndex)
            }
        }
        Row(
            Modifier.fillMaxWidth().padding(top = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // The labels are in a separate row from the dots, placed by SpaceBetween with a fixed
            // column width. They line up with the dots only through both rows spanning the full
            // width.
            steps.forEachIndexed { index, step ->
                Column(
                    Modifier.width(gap),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // maxLines 1 inside a 72dp column means a long translated label is cut rather
                    // than wrapped.
                    Text(
                        text = stringResource(step.second),
                        style = MaterialTheme.typography.labelMedium,
                        color = if (index <= stepIndex)
                            MaterialTheme.colorScheme.onSurface
                        else MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                    )
                    // getOrNull keeps this safe if steps and dates ever differ in length. A
                    // missing, null or blank time simply shows no time line under the label.
                    val time = dates.getOrNull(index)
                    if (!time.isNullOrBlank()) {
                        Text(
                            text = formatTime(time),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            textAlign = TextAlign.Center,
                            maxLines = 1,
                        )
                    }
                }
            }
        }
    }
}

// Step dot with a check on reached steps.
@Composable
private fun StepDot(done: Boolean) {
    // The circle is drawn by the background modifier with CircleShape; the Box only centres the
    // optional tick on it.
    Box(
        Modifier
            .size(24.dp)
            .background(stepColor(done), CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        if (done) {
            // The tick uses onPrimary because a done dot is filled with primary.
            // contentDescription is null, so accessibility services do not announce it.
            androidx.compose.material3.Icon(
                imageVector = Icons.Filled.Check,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = MaterialTheme.colorScheme.onPrimary,
            )
        }
    }
}

@Composable
private fun stepColor(done: Boolean): Color =
    if (done) MaterialTheme.colorScheme.primary
    else MaterialTheme.colorScheme.surfaceContainerHigh

@Composable
private fun OrderCard(order: Order) {
    SectionCard {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The order number is shown with a leading "#" and sits opposite the status pill
            // through SpaceBetween.
            Text(
                text = "#${order.number}",
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurface,
            )
            // The pill receives the payment method as well, so it can word the status differently
            // for online orders.
            OrderStatusPill(order.status, order.paymentMethod)
        }
        // The table line appears only when a non-blank table label exists; the label is passed as
        // a format argument to the string resource.
        order.tableLabel?.takeIf { it.isNotBlank() }?.let {
            Text(
                text = stringResource(R.string.order_table, it),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // Business and point on one line, separated by a dot, business first.
        Text(
            text = "${order.businessName} · ${order.posName}",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // Item lines, then the shared price breakdown.
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // Each item gets its own row with the line total computed in ItemRow; no sorting or
            // grouping is done here.
            order.items.forEach { item -> ItemRow(item) }
        }
        // Amounts are passed in tiyin as integers, and the order's own total is passed as it is,
        // not recomputed from the items here.
        PriceBreakdown(
            subtotalTiyin = order.subtotalTiyin,
            discountPercent = order.discountPercent,
            discountTiyin = order.discountTiyin,
            charges = order.charges,
            totalTiyin = order.customerTotalTiyin,
        )
        // The creation time closes the card, formatted with day and time, while the timeline shows
        // only times.
        Text(
            text = formatDayTime(order.createdAt),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

@Composable
private fun ItemRow(item: OrderItem) {
    // The name column takes the remaining width through weight(1f) and is cut with an ellipsis.
    // The price keeps its full width, so the sums never get cut.
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = "${item.quantity}× ${item.name}",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.weight(1f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            text = formatSum(item.priceTiyin * item.quantity),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurface,
        )
    }
}

/**
 * Returns the position of the status in the fixed step list, or -1 when it is not a timeline step
 * ("new", the cancelled statuses, anything unknown).
 */
private fun reachedStep(status: String): Int =
    TIMELINE_STEPS.indexOfFirst { it.first == status }

@Composable
private fun statusTitle(status: String, paidOnline: Boolean): String = when (status) {
    "new" -> stringResource(if (paidOnline) R.string.order_title_new_online else R.string.order_title_new)
    "accepted" -> stringResource(R.string.order_title_accepted)
    "in_progress" -> stringResource(R.string.order_title_in_progress)
    "ready" -> stringResource(R.string.order_title_ready)
    "paid" -> stringResource(if (paidOnline) R.string.order_title_handed_over else R.string.order_title_paid)
    "rejected_by_seller" -> stringResource(R.string.order_title_rejected_by_seller)
    "cancelled_by_client" -> stringResource(R.string.order_title_cancelled_by_client)
    else -> status
}

@Composable
private fun statusHint(status: String, paidOnline: Boolean): String = when (status) {
    "new" -> stringResource(if (paidOnline) R.string.order_hint_new_online else R.string.order_hint_new)
    "accepted" -> stringResource(if (paidOnline) R.string.order_hint_accepted_online else R.string.order_hint_accepted)
    "in_progress" -> stringResource(if (paidOnline) R.string.order_hint_in_progress_online else R.string.order_hint_in_progress)
    "ready" -> stringResource(if (paidOnline) R.string.order_hint_ready_online else R.string.order_hint_ready)
    "paid" -> stringResource(if (paidOnline) R.string.order_hint_handed_over else R.string.order_hint_paid)
    "rejected_by_seller" -> stringResource(R.string.order_hint_rejected_by_seller)
    "cancelled_by_client" -> stringResource(R.string.order_hint_cancelled_by_client)
    else -> ""
}
