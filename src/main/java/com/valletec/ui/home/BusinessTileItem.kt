/*
 * Renders one business tile for a lazy list: the class is itself a composable item function taking
 * the list scope and an index, looks up that summary, and shows it at a fixed width.
 */
package com.valletec.ui.home

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.valletec.data.catalog.dto.BusinessSummary
import com.valletec.ui.components.BusinessTile

class BusinessTileItem(
    private val items: List<BusinessSummary>,
    private val onBusinessClick: (BusinessSummary) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws IndexOutOfBoundsException.
        val business = items[index]
        // The click lambda is remembered with onBusinessClick and business as keys, so it is
        // rebuilt only when either of them changes.
        BusinessTile(
            business = business,
            onClick = remember(onBusinessClick, business) { { onBusinessClick(business) } },
            modifier = Modifier.width(160.dp),
        )
    }
}
