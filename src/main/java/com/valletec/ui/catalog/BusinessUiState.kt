/*
 * Business detail and its menu, each paired with its own loading flag and nullable error, updated
 * independently.
 */
package com.valletec.ui.catalog

import com.valletec.data.catalog.dto.BusinessDetail
import com.valletec.data.menu.dto.MenuItem

data class BusinessUiState(
    val business: BusinessDetail? = null,
    val loading: Boolean = false,
    val error: Int? = null,
    val menu: List<MenuItem> = emptyList(),
    val menuLoading: Boolean = false,
    val menuError: Int? = null,
)
