package com.valletec.ui.catalog

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valletec.R
import com.valletec.data.catalog.CatalogApi
import com.valletec.ui.requestErrorMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The catalog's businesses, shared by the Home and Catalog screens (each gets its own instance). */
class CatalogViewModel(private val api: CatalogApi) : ViewModel() {

    /**
     * Stays loading until load() is first called and finishes.
     */
    private val _state = MutableStateFlow(CatalogUiState(loading = true))
    val state: StateFlow<CatalogUiState> = _state.asStateFlow()

    fun load() {
        viewModelScope.launch {
            // Clears the old error. Current items stay visible while reloading.
            _state.update { it.copy(loading = true, error = null) }
            runCatching { api.list() }
                .onSuccess { items -> _state.update { it.copy(items = items, loading = false) } }
                .onFailure { e -> _state.update { it.copy(loading = false, error = requestErrorMessage(e, R.string.catalog_error_load)) } }
        }
    }
}
