package com.valletec.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.valletec.data.catalog.dto.BusinessSummary

/** Плитка закладу: обкладинка (або заглушка), назва і категорія. */
@Composable
fun BusinessTile(business: BusinessSummary, onClick: () -> Unit, modifier: Modifier = Modifier) {
    AppCard(modifier = modifier.clickable(onClick = onClick)) {
        Box(Modifier.fillMaxWidth().aspectRatio(4f / 3f), contentAlignment = Alignment.Center) {
            RemoteImage(url = business.thumbUrl ?: business.imageUrl, shape = MaterialTheme.shapes.medium, placeholder = businessCardBox)
        }
        Column(Modifier.padding(8.dp)) {
            Text(business.name, style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(
                business.category,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
            )
        }
    }
}
