package com.valletec.ui.catalog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.valletec.R
import com.valletec.ui.components.AppSearchBar
import com.valletec.ui.components.AppTopBar
import com.valletec.ui.components.BusinessTile
import com.valletec.ui.home.CategoryChips
import com.valletec.ui.home.CategoryFilter
import com.valletec.ui.home.CenterBox
import org.koin.compose.viewmodel.koinViewModel

/** Каталог закладів: пошук за назвою й описом, фільтр за категорією, ярлик кошика. */
@Composable
fun CatalogScreen(
    onOpenBusiness: (String) -> Unit,
    onOpenCart: () -> Unit,
    cartCount: Int,
    viewModel: CatalogViewModel = koinViewModel(),
) {
    val ui by viewModel.state.collectAsState()
    var query by rememberSaveable { mutableStateOf("") }
    // null stands for the "All" chip.
    var category by rememberSaveable { mutableStateOf<String?>(null) }

    LaunchedEffect(Unit) { viewModel.load() }

    Column(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface),
    ) {
        AppTopBar(title = stringResource(R.string.catalog_title)) {
            IconButton(onClick = onOpenCart) {
                // The badge appears only once the cart holds something.
                BadgedBox(
                    badge = { if (cartCount > 0) Badge { Text(cartCount.toString()) } },
                    content = catalogCartIcon,
                )
            }
        }
        val current = ui
        when {
            // Already loaded businesses stay on screen while a reload runs or fails.
            current.loading && current.items.isEmpty() -> CenterBox(catalogLoadingIndicator)
            current.error != null && current.items.isEmpty() -> CenterBox {
                ErrorWithRetry(current.error, viewModel::load)
            }
            current.items.isEmpty() -> CenterBox { Hint(stringResource(R.string.catalog_empty)) }
            else -> {
                val filter = CategoryFilter(current.items, category)
                val q = query.trim()
                val shown = current.items.filter { b ->
                    filter.matches(b) &&
                        (q.isEmpty() || b.name.contains(q, ignoreCase = true) || b.description.contains(q, ignoreCase = true))
                }
                AppSearchBar(
                    query = query,
                    onQueryChange = { query = it },
                    placeholder = stringResource(R.string.catalog_search_placeholder),
                    modifier = Modifier.padding(horizontal = 16.dp),
                )
                CategoryChips(filter, { category = it }, PaddingValues(horizontal = 16.dp, vertical = 8.dp))
                if (shown.isEmpty()) {
                    CenterBox { Hint(stringResource(R.string.catalog_nothing_found)) }
                } else {
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(2),
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        items(shown, key = { it.id }) { business ->
                            BusinessTile(
                                business = business,
                                onClick = { onOpenBusiness(business.id) },
                                modifier = Modifier.fillMaxWidth(),
                            )
                        }
                    }
                }
            }
        }
    }
}
