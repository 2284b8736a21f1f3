/*
 * Business summary list with its loading flag and nullable error.
 */
package com.valletec.ui.catalog

import com.valletec.data.catalog.dto.BusinessSummary

data class CatalogUiState(
    val items: List<BusinessSummary> = emptyList(),
    val loading: Boolean = false,
    val error: Int? = null,
)
