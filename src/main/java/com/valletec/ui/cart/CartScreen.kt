/*
 * Renders the cart checkout screen. It collects four flows from CartViewModel (cart contents,
 * checkout progress, price preview and chosen payment method) and lays them out as a scrolling
 * list above a checkout bar at the bottom. Each item row shows the preview's price for its product
 * when the preview has a line for it, and the cart's own price otherwise. User actions go back to
 * the view model as calls, but the order comment lives only in local state until placeOrder
 * receives it. When checkout reports a placed order, the screen hands the order id and an
 * online-payment flag to the caller.
 */
package com.valletec.ui.cart

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.valletec.R
import com.valletec.data.cart.CartItem
import com.valletec.ui.components.AppCard
import com.valletec.ui.components.AppPrimaryButton
import com.valletec.ui.components.AppTopBar
import com.valletec.ui.components.PriceBreakdown
import com.valletec.ui.components.RemoteImage
import com.valletec.ui.components.SectionCard
import com.valletec.ui.format.formatAmount
import com.valletec.ui.format.formatSum
import org.koin.compose.viewmodel.koinViewModel

/**
 * Maximum length of the order comment. Input is cut to this many characters on every change, so
 * pasting 600 characters keeps the first 500.
 */
private const val COMMENT_LIMIT = 500

/**
 * Guests get an extra login prompt at the end of the list. The checkout bar's enabled state
 * depends only on the preview, not on isGuest.
 */
@Composable
fun CartScreen(
    isGuest: Boolean,
    onLogin: () -> Unit,
    onBack: () -> Unit,
    onOrderPlaced: (orderId: String, paying: Boolean) -> Unit,
    viewModel: CartViewModel = koinViewModel(),
) {
    val cart by viewModel.cartState.collectAsState()
    val checkout by viewModel.checkout.collectAsState()
    val previewState by viewModel.preview.collectAsState()
    val paymentMethod by viewModel.paymentMethod.collectAsState()
    // Held only in this composable, not in the view model. The text reaches the view model solely
    // as the argument to placeOrder.
    var comment by remember { mutableStateOf("") }

    // Keyed on checkout.placed, so the effect restarts only when the placed order changes, and a
    // null value exits at once. consumeNavigation runs before the callback. The paying flag is
    // true only when the order's payment method equals "online", so "till" or any other value
    // gives false.
    LaunchedEffect(checkout.placed) {
        val placed = checkout.placed ?: return@LaunchedEffect
        viewModel.consumeNavigation()
        onOrderPlaced(placed.id, placed.paymentMethod == "online")
    }

    val preview = previewState.preview
    // Indexes preview lines by product id so each row can look up its own line. With no preview
    // yet the map is empty and every row falls back to its cart price. If two lines share an id,
    // the later one wins.
    val previewItems = preview?.items?.associateBy { it.productId } ?: emptyMap()

    Column(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surface)) {
        AppTopBar(title = stringResource(R.string.cart_title), onBack = onBack) {
            // The clear action is offered only when the cart has items.
            if (!cart.isEmpty) {
                TextButton(onClick = viewModel::clearCart) {
                    Text(stringResource(R.string.cart_clear), color = MaterialTheme.colorScheme.error)
                }
            }
        }

        // Column is inline, so the return below exits CartScreen itself. That skips the list and
        // the checkout bar, leaving only the top bar and the empty-cart message.
        if (cart.isEmpty) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(
                    stringResource(R.string.cart_empty),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            return
        }

        // weight(1f) gives the list the height left after the top bar and checkout bar, which
        // keeps the bar at the bottom of the screen.
        LazyColumn(
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item {
                VenueCard(
                    imageUrl = cart.businessImageUrl,
                    businessName = cart.businessName,
                    posName = cart.posName,
                    onClick = onBack,
                    modifier = Modifier.padding(top = 12.dp),
                )
            }
            // Keying rows by productId keeps each row's state tied to its product when items are
            // added or removed. Product ids must be unique in the cart, because LazyColumn rejects
            // duplicate keys.
            items(cart.items, key = { it.productId }) { item ->
                val line = previewItems[item.productId]
                CartItemRow(
                    item = item,
                    priceTiyin = line?.priceTiyin ?: item.priceTiyin,
                    onIncrement = { viewModel.increment(item.productId) },
                    onDecrement = { viewModel.decrement(item.productId) },
                )
            }
            item {
                CommentField(
                    value = comment,
                    onValueChange = { comment = it.take(COMMENT_LIMIT) },
                    modifier = Modifier.padding(top = 12.dp),
                )
            }
            item {
                FulfilmentAndPaymentCard(
                    paymentMethod = paymentMethod,
                    onPaymentMethod = viewModel::selectPaymentMethod,
                )
            }
            item {
                TotalsCard(
                    state = previewState,
                    onRetry = viewModel::retryPreview,
                    modifier = Modifier.padding(top = 8.dp),
                )
            }
            // The error is a string resource id from the checkout state. The error row exists only
            // while one is set.
            checkout.error?.let { error ->
                item {
                    Text(
                        stringResource(error),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.padding(horizontal = 16.dp),
                    )
                }
            }
            if (isGuest) {
                item {
                    TextButton(onClick = onLogin, modifier = Modifier.padding(horizontal = 8.dp)) {
                        Text(stringResource(R.string.cart_login_hint))
                    }
                }
            }
        }

        // total stays null until a preview arrives, which selects the pending label. The button is
        // enabled only when a preview exists and no reload is in progress.
        CheckoutBar(
            total = preview?.customerTotalTiyin,
            online = paymentMethod == "online",
            placing = checkout.placing,
            enabled = preview != null && !previewState.loading,
            onClick = { viewModel.placeOrder(comment) },
        )
    }
}

/**
 * Tapping the card calls onClick, which CartScreen wires to onBack.
 */
@Composable
private fun VenueCard(
    imageUrl: String?,
    businessName: String,
    posName: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    ElevatedCard(
        onClick = onClick,
        modifier = modifier.padding(horizontal = 16.dp).fillMaxWidth(),
    ) {
        Row(
            modifier = Modifier.padding(start = 6.dp, top = 12.dp, end = 6.dp, bottom = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            VenueCardContent(imageUrl, businessName, posName)
        }
    }
}

/**
 * The RowScope receiver allows weight(1f) on the text column. That column takes the width left
 * after the 64dp image and the arrow, so long names are ellipsized while the arrow stays visible.
 */
@Composable
private fun RowScope.VenueCardContent(
    imageUrl: String?,
    businessName: String,
    posName: String,
) {
    Box(
        modifier = Modifier
            .size(64.dp)
            .background(MaterialTheme.colorScheme.surfaceContainerHigh, MaterialTheme.shapes.medium),
        contentAlignment = Alignment.Center,
    ) {
        // A place icon is passed as RemoteImage's trailing content, drawn on a 64dp tile with the
        // same medium shape.
        RemoteImage(imageUrl, MaterialTheme.shapes.medium) {
            Icon(Icons.Default.Place, contentDescription = null)
        }
    }
    Column(modifier = Modifier.weight(1f)) {
        Text(
            businessName,
            style = MaterialTheme.typography.titleSmall,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            color = MaterialTheme.colorScheme.onSurface,
        )
        Text(
            posName,
            style = MaterialTheme.typography.bodyMedium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {}
    }
    Icon(
        imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
        contentDescription = null,
        modifier = Modifier.size(20.dp),
        tint = MaterialTheme.colorScheme.outline,
    )
}

/**
 * The displayed line total is quantity times the price passed in, not the item's stored price. For
 * example, 3 × 4500 gives 13500 tiyin, which is handed to formatAmount.
 */
@Composable
internal fun CartItemRow(
    item: CartItem,
    priceTiyin: Int,
    onIncrement: () -> Unit,
    onDecrement: () -> Unit,
) {
    AppCard(modifier = Modifier.padding(horizontal = 16.dp).fillMaxWidth()) {
        Row(
            modifier = Modifier.padding(8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(68.dp)
                    .background(MaterialTheme.colorScheme.primaryContainer, MaterialTheme.shapes.small),
                contentAlignment = Alignment.Center,
            ) {
                RemoteImage(item.imageUrl, MaterialTheme.shapes.small) {
                    Icon(Icons.Default.ShoppingCart, contentDescription = null)
                }
            }
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(
                    item.name,
                    style = MaterialTheme.typography.bodyLarge,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The stepper only reports taps. What happens at a given quantity, such as
                // decrementing 1, is decided by the callbacks.
                Stepper(quantity = item.quantity, onIncrement = onIncrement, onDecrement = onDecrement)
            }
            Text(
                formatAmount(item.quantity * priceTiyin),
                style = MaterialTheme.typography.titleMedium,
                textAlign = TextAlign.End,
            )
        }
    }
}

/**
 * The fixed 32dp width for the count keeps both buttons in place as the number of digits changes.
 */
@Composable
private fun Stepper(quantity: Int, onIncrement: () -> Unit, onDecrement: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onDecrement) {
            Icon(Icons.Default.Remove, contentDescription = stringResource(R.string.cart_decrement))
        }
        Text(
            text = quantity.toString(),
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.width(32.dp),
            textAlign = TextAlign.Center,
        )
        IconButton(onClick = onIncrement) {
            Icon(Icons.Default.Add, contentDescription = stringResource(R.string.cart_increment))
        }
    }
}

/**
 * Single-line field. The length limit is applied by the caller's onValueChange, not here.
 */
@Composable
private fun CommentField(value: String, onValueChange: (String) -> Unit, modifier: Modifier = Modifier) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(stringResource(R.string.cart_comment_hint)) },
        singleLine = true,
        modifier = modifier.padding(horizontal = 16.dp).fillMaxWidth(),
    )
}

/**
 * Branch order matters. An existing preview is shown even if an error is also set. The error and
 * retry button appear only when there is no preview. Otherwise a spinner shows. So a reload that
 * keeps the old preview still shows the old breakdown.
 */
@Composable
private fun TotalsCard(state: PreviewState, onRetry: () -> Unit, modifier: Modifier = Modifier) {
    SectionCard(modifier = modifier.padding(horizontal = 16.dp)) {
        val preview = state.preview
        when {
            preview != null -> PriceBreakdown(
                subtotalTiyin = preview.subtotalTiyin,
                discountPercent = preview.discountPercent,
                discountTiyin = preview.discountTiyin,
                charges = preview.charges,
                totalTiyin = preview.customerTotalTiyin,
            )
            state.error != null -> {
                Text(
                    stringResource(state.error),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyMedium,
                )
                TextButton(onClick = onRetry) { Text(stringResource(R.string.cart_preview_retry)) }
            }
            else -> CircularProgressIndicator(
                modifier = Modifier.size(20.dp).align(Alignment.CenterHorizontally),
                strokeWidth = 2.dp,
            )
        }
    }
}

/**
 * The payment keys "till" and "online" must match the strings CartScreen and CheckoutBar compare
 * against. Any other value leaves both buttons unselected.
 */
@Composable
private fun FulfilmentAndPaymentCard(
    paymentMethod: String,
    onPaymentMethod: (String) -> Unit,
) {
    SectionCard(modifier = Modifier.padding(horizontal = 16.dp)) {
        Text(stringResource(R.string.cart_fulfilment), style = MaterialTheme.typography.titleSmall)
        SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
            // Pickup is the only fulfilment option. It is always selected, and clicking it does
            // nothing.
            SegmentedButton(
                selected = true,
                onClick = {},
                shape = SegmentedButtonDefaults.itemShape(0, 1),
                label = { Text(stringResource(R.string.cart_fulfilment_pickup)) },
            )
        }

        Text(stringResource(R.string.cart_payment), style = MaterialTheme.typography.titleSmall)
        SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
            // itemShape(index, count) shapes the first and last buttons of the two-button row as
            // its rounded ends.
            SegmentedButton(
                selected = paymentMethod == "till",
                onClick = { onPaymentMethod("till") },
                shape = SegmentedButtonDefaults.itemShape(0, 2),
                label = { Text(stringResource(R.string.cart_payment_till)) },
            )
            SegmentedButton(
                selected = paymentMethod == "online",
                onClick = { onPaymentMethod("online") },
                shape = SegmentedButtonDefaults.itemShape(1, 2),
                label = { Text(stringResource(R.string.cart_payment_online)) },
            )
        }
    }
}

/**
 * The label is chosen in order. A null total gives the pending text. Otherwise, online payment
 * gets the online text with the formatted sum, and anything else gets the plain checkout text. For
 * example, total 25000 with online false formats 25000 into cart_checkout.
 */
@Composable
private fun CheckoutBar(total: Int?, online: Boolean, placing: Boolean, enabled: Boolean, onClick: () -> Unit) {
    Column {
        HorizontalDivider()
        val label = when {
            total == null -> stringResource(R.string.cart_checkout_pending)
            online -> stringResource(R.string.cart_checkout_online, formatSum(total))
            else -> stringResource(R.string.cart_checkout, formatSum(total))
        }
        // While an order is being placed, placing is passed as loading. Enabled comes only from
        // the preview state.
        AppPrimaryButton(
            text = label,
            onClick = onClick,
            enabled = enabled,
            loading = placing,
            modifier = Modifier.padding(16.dp),
        )
    }
}
