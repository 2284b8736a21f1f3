package com.valletec.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.valletec.R
import com.valletec.data.catalog.dto.BusinessSummary
import com.valletec.ui.catalog.CatalogViewModel
import com.valletec.ui.catalog.ErrorWithRetry
import org.koin.compose.viewmodel.koinViewModel

/** Головна: популярні заклади каталогу рядком плиток, з фільтром за категорією. */
@Composable
fun HomeScreen(
    onOpenBusiness: (String) -> Unit,
    onExploreCatalog: () -> Unit,
    viewModel: CatalogViewModel = koinViewModel(),
) {
    val ui by viewModel.state.collectAsState()
    // null stands for the "All" chip.
    var category by rememberSaveable { mutableStateOf<String?>(null) }

    LaunchedEffect(Unit) { viewModel.load() }

    // Remembered per callback, so BusinessTileItem's remembered click lambdas stay stable.
    val onBusinessClick = remember(onOpenBusiness) { { business: BusinessSummary -> onOpenBusiness(business.id) } }
    val current = ui
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface),
        contentPadding = PaddingValues(vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        when {
            // Already loaded businesses stay on screen while a reload runs or fails.
            current.loading && current.items.isEmpty() ->
                item(content = HomeScreenSingletons.progressItem)
            current.error != null && current.items.isEmpty() -> item {
                CenterBox { ErrorWithRetry(current.error, viewModel::load) }
            }
            // Nothing to show yet: the empty state sends the user to the Catalog tab.
            current.items.isEmpty() -> item {
                CenterBox {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(
                            text = stringResource(R.string.catalog_empty),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        TextButton(onClick = onExploreCatalog, content = HomeScreenSingletons.seeAllButton)
                    }
                }
            }
            else -> {
                val filter = CategoryFilter(current.items, category)
                val shown = current.items.filter(filter::matches)
                item { CategoryChips(filter, { category = it }, PaddingValues(horizontal = 16.dp)) }
                item {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 16.dp, end = 4.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = stringResource(R.string.home_popular),
                            style = MaterialTheme.typography.titleMedium,
                            color = MaterialTheme.colorScheme.onSurface,
                        )
                        TextButton(onClick = onExploreCatalog, content = HomeScreenSingletons.seeAllButton)
                    }
                }
                item {
                    val tileItem = remember(shown, onBusinessClick) { BusinessTileItem(shown, onBusinessClick) }
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        items(count = shown.size, key = { shown[it].id }) { index -> tileItem(this, index) }
                    }
                }
            }
        }
    }
}

/** The categories of [items] and the chosen one; a category that vanished after a reload falls back to all (null). */
internal class CategoryFilter(items: List<BusinessSummary>, category: String?) {
    val categories = items.map { it.category }.distinct()
    val selected = category?.takeIf { it in categories }

    fun matches(business: BusinessSummary) = selected == null || business.category == selected
}

/** The category chips of [filter], "All" first; [onSelect] gets null for "All". */
@Composable
internal fun CategoryChips(filter: CategoryFilter, onSelect: (String?) -> Unit, contentPadding: PaddingValues) {
    LazyRow(contentPadding = contentPadding, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            FilterChip(
                selected = filter.selected == null,
                onClick = { onSelect(null) },
                label = HomeScreenSingletons.allCategoryLabel,
            )
        }
        items(filter.categories) { c ->
            FilterChip(selected = c == filter.selected, onClick = { onSelect(c) }, label = { Text(c) })
        }
    }
}

/** Centres [content] across the list's width. */
@Composable
internal fun CenterBox(content: @Composable () -> Unit) {
    Box(
        Modifier
            .fillMaxWidth()
            .padding(32.dp),
        contentAlignment = Alignment.Center,
    ) { content() }
}
