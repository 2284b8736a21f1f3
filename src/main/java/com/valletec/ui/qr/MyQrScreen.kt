/*
 * Builds the QR tab from three sources: MyQrViewModel for the user's own code, CatalogViewModel
 * for the business list and SessionRepository for sign-in status. Sign-in status picks the top
 * card and also gates the QR view model, which runs only while the screen is started and the user
 * is signed in. Everything scrolls in one adaptive LazyVerticalGrid. The card, the scan button and
 * the heading each span a full row, and business tiles keyed by id fill the columns and pass their
 * id to onOpenBusiness on a tap.
 */
package com.valletec.ui.qr

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleStartEffect

import com.valletec.R
import com.valletec.data.SessionRepository
import com.valletec.ui.catalog.CatalogViewModel
import com.valletec.ui.components.AppPrimaryButton
import com.valletec.ui.components.AppTopBar
import com.valletec.ui.components.BusinessTile
import com.valletec.ui.components.QrCode
import com.valletec.ui.components.SectionCard

import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * The QR tab: the personal QR for a signed-in user (a sign-in prompt for a guest), the scan
 * button and a grid of catalog businesses.
 */
@Composable
fun MyQrScreen(
    onOpenScanner: () -> Unit,
    onSignIn: () -> Unit,
    onOpenBusiness: (String) -> Unit,
    viewModel: MyQrViewModel = koinViewModel(),
) {
    // Fetched from Koin inside the screen rather than taken as a parameter, so callers cannot swap
    // it.
    val catalogViewModel: CatalogViewModel = koinViewModel()
    val session: SessionRepository = koinInject()
    val ui by viewModel.state.collectAsState()
    val catalog by catalogViewModel.state.collectAsState()
    // Null until the session store answers, so a signed-in user never sees the guest prompt flash.
    val authed by session.isAuthedFlow.collectAsState(initial = null)

    // The QR is refreshed only while this screen is started and the user is signed in.
    LifecycleStartEffect(authed) {
        // Keyed on authed: when the status changes, stop runs for the old value and this block
        // runs again. The values null and false never call start.
        if (authed == true) viewModel.start()
        // Runs on every stop or dispose, even when start was never called.
        onStopOrDispose { viewModel.stop() }
    }
    // Keyed on Unit, so the catalog loads once each time the screen enters composition, not on
    // every return to started.
    LaunchedEffect(Unit) { catalogViewModel.load() }

    Column(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface),
    ) {
        AppTopBar(title = stringResource(R.string.qr_title))
        // Columns are at least 150dp wide. On a 360dp-wide screen, 328dp remain after padding; two
        // columns need 312dp with the 12dp gap and three need 474dp, so two columns fit.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(minSize = 150.dp),
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // maxLineSpan makes this item take a whole row whatever the column count; the next two
            // items do the same.
            item(span = { GridItemSpan(maxLineSpan) }) {
                when (authed) {
                    true -> MyQrCard(ui)
                    false -> SectionCard {
                        Text(
                            text = stringResource(R.string.qr_sign_in),
                            style = MaterialTheme.typography.bodyLarge,
                        )
                        AppPrimaryButton(text = stringResource(R.string.action_login), onClick = onSignIn)
                    }
                    // Until the session store answers, the top row stays empty.
                    null -> Unit
                }
            }
            item(span = { GridItemSpan(maxLineSpan) }) {
                Button(onClick = onOpenScanner, modifier = Modifier.fillMaxWidth()) {
                    QrScanButtonContent()
                }
            }
            item(span = { GridItemSpan(maxLineSpan) }) { QrFavoritesTitle() }
            when {
                // The spinner shows only before any items exist; a reload that already has tiles
                // keeps showing them.
                catalog.loading && catalog.items.isEmpty() -> item(span = { GridItemSpan(maxLineSpan) }) {
                    Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
                // An error is shown only when there are no tiles; with items present, the old
                // tiles stay and the error is not drawn.
                catalog.error != null && catalog.items.isEmpty() -> item(span = { GridItemSpan(maxLineSpan) }) {
                    Text(
                        text = catalog.error?.let { stringResource(it) }.orEmpty(),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                else -> items(catalog.items, key = { it.id }) { business ->
                    BusinessTile(business = business, onClick = { onOpenBusiness(business.id) })
                }
            }
        }
    }
}

/** The QR with its hint; the load error once no valid QR is left; a spinner before the first load. */
@Composable
private fun MyQrCard(ui: MyQrUiState) {
    SectionCard {
        when {
            // Checked before error, so a held QR is drawn even when an error is also set.
            ui.qr != null -> {
                // 70% of the card width with aspectRatio(1f) keeps the code square and centred.
                QrCode(
                    text = ui.qr.code,
                    modifier = Modifier
                        .fillMaxWidth(0.7f)
                        .aspectRatio(1f)
                        .align(Alignment.CenterHorizontally),
                )
                Text(
                    text = stringResource(R.string.qr_hint),
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // ui.error is a string resource id, resolved here.
            ui.error != null -> Text(
                text = stringResource(ui.error),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodyMedium,
            )
            else -> CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
        }
    }
}
