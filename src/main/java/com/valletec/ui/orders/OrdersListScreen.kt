package com.valletec.ui.orders

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.valletec.R
import com.valletec.clearGuestRenewedSession
import com.valletec.data.SessionRepository
import com.valletec.data.orders.TERMINAL_ORDER_STATUSES
import com.valletec.data.orders.dto.OrderListItem
import com.valletec.ui.catalog.ErrorWithRetry
import com.valletec.ui.components.AppTopBar
import com.valletec.ui.components.SectionCard
import com.valletec.ui.orders.OrdersListScreenSingletons.activeTabLabel
import com.valletec.ui.orders.OrdersListScreenSingletons.cartIcon
import com.valletec.ui.orders.OrdersListScreenSingletons.doneTabLabel
import com.valletec.ui.orders.OrdersListScreenSingletons.loginButton
import com.valletec.ui.orders.OrdersListScreenSingletons.okButton
import com.valletec.ui.orders.OrdersListScreenSingletons.progressIndicator
import com.valletec.ui.orders.OrdersListScreenSingletons.refreshIcon
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * The orders tab for signed-in users and guests alike. Without a session there is nothing to
 * load, so a guest sees the sign-in prompt and no request is made.
 */
@Composable
fun OrdersListScreen(
    isGuest: Boolean,
    hasSession: Boolean,
    guestRenewed: Boolean,
    onLogout: () -> Unit,
    onSignIn: () -> Unit,
    onOpenOrder: (String) -> Unit,
    onOpenCart: () -> Unit,
    cartCount: Int,
    viewModel: OrdersListViewModel = koinViewModel(),
) {
    val state by viewModel.state.collectAsState()
    val session: SessionRepository = koinInject()
    val scope = rememberCoroutineScope()
    val reload = remember(viewModel) { OrdersListLoadReference(viewModel) }
    // 0 = active, 1 = done; kept across configuration changes.
    var tab by rememberSaveable { mutableIntStateOf(0) }

    // Loads on open, and again when a session appears or its kind changes (guest → user).
    LaunchedEffect(hasSession, isGuest) { if (hasSession) viewModel.load() }

    Column(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface),
    ) {
        AppTopBar(
            title = stringResource(R.string.orders_title),
            actions = {
                IconButton(onClick = onOpenCart) {
                    BadgedBox(
                        badge = { if (cartCount > 0) Badge { Text(cartCount.toString()) } },
                        content = cartIcon,
                    )
                }
                if (hasSession) IconButton(onClick = reload, content = refreshIcon)
                // A signed-in user can sign out here as on the profile tab.
                if (!isGuest && hasSession) {
                    val logout = stringResource(R.string.action_logout)
                    TextButton(onClick = onLogout) { Text(logout) }
                }
            },
        )
        // One-shot notice after the guest session was renewed; OK clears the flag.
        if (guestRenewed) {
            SectionCard(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                Text(
                    text = stringResource(R.string.orders_guest_renewed),
                    style = MaterialTheme.typography.bodyMedium,
                )
                TextButton(
                    onClick = { scope.launch { clearGuestRenewedSession(session) } },
                    modifier = Modifier.align(Alignment.End),
                    content = okButton,
                )
            }
        }
        if (!hasSession) {
            // No session yet: nothing to request, the guest is offered to sign in.
            MessageBox {
                Text(
                    text = stringResource(R.string.orders_empty_guest),
                    style = MaterialTheme.typography.bodyMedium,
                    textAlign = TextAlign.Center,
                )
                TextButton(onClick = onSignIn, content = loginButton)
            }
            return@Column
        }
        PrimaryTabRow(selectedTabIndex = tab) {
            Tab(selected = tab == 0, onClick = { tab = 0 }, text = activeTabLabel)
            Tab(selected = tab == 1, onClick = { tab = 1 }, text = doneTabLabel)
        }
        val current = state
        val shown = remember(current.items, tab) {
            current.items.filter { (it.status !in TERMINAL_ORDER_STATUSES) == (tab == 0) }
        }
        when {
            // Items already loaded stay visible while reloading.
            current.loading && current.items.isEmpty() -> MessageBox(progressIndicator)
            current.error != null && current.items.isEmpty() -> MessageBox { ErrorWithRetry(current.error, reload) }
            else -> {
                // A failed reload keeps the last items and shows its error above them.
                current.error?.let { ErrorText(it, Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) }
                if (shown.isEmpty()) {
                    MessageBox {
                        Text(
                            text = stringResource(
                                if (tab == 0) R.string.orders_empty_active else R.string.orders_empty_done,
                            ),
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            textAlign = TextAlign.Center,
                        )
                    }
                } else {
                    val content = remember(shown, onOpenOrder) { OrderItemContent(shown, onOpenOrder) }
                    LazyColumn(
                        Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        items(
                            count = shown.size,
                            key = ItemsKeyAdapter(ORDER_KEY, shown),
                            contentType = ItemsContentTypeAdapter(ItemsNullKey, shown),
                        ) { index -> with(content) { OrderItem(index) } }
                    }
                }
            }
        }
    }
}

/** List items are keyed by order id. */
private val ORDER_KEY: (OrderListItem) -> Any = { it.id }

@Composable
private fun ErrorText(message: Int, modifier: Modifier = Modifier) {
    Text(
        text = stringResource(message),
        modifier = modifier,
        color = MaterialTheme.colorScheme.error,
        style = MaterialTheme.typography.bodyMedium,
        textAlign = TextAlign.Center,
    )
}

// Centered column for the spinner, the error, the empty and the guest states.
@Composable
private fun MessageBox(content: @Composable () -> Unit) {
    Box(
        Modifier
            .fillMaxSize()
            .padding(16.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) { content() }
    }
}
