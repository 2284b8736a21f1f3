/*
 * Loads one business and its menu into a single StateFlow for the UI. load and loadMenu each
 * change only their own BusinessUiState fields via atomic update, so the two parts succeed or fail
 * independently.
 */
package com.valletec.ui.catalog

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valletec.R
import com.valletec.data.catalog.CatalogApi
import com.valletec.data.menu.MenuApi
import com.valletec.ui.requestErrorMessage
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class BusinessViewModel(
    private val api: CatalogApi,
    private val menuApi: MenuApi,
) : ViewModel() {

    private val _state = MutableStateFlow(BusinessUiState())
    val state: StateFlow<BusinessUiState> = _state.asStateFlow()

    /**
     * Latest menu request, kept so the next loadMenu can cancel it.
     */
    private var menuJob: Job? = null

    /**
     * On failure business keeps its previous value; only loading and error change.
     */
    fun load(id: String) {
        viewModelScope.launch {
            _state.update { it.copy(loading = true, error = null) }
            runCatching { api.get(id) }
                .onSuccess { b -> _state.update { it.copy(business = b, loading = false) } }
                .onFailure { e -> _state.update { it.copy(loading = false, error = requestErrorMessage(e, R.string.business_error_load)) } }
        }
    }

    fun loadMenu(posId: String) {
        // Cancels any menu request still running before starting one for the new posId; a cancelled
        // request writes nothing (its CancellationException is passed on).
        menuJob?.cancel()
        menuJob = viewModelScope.launch {
            // Clears the old menu first, so items of a previous posId are not shown during
            // loading.
            _state.update { it.copy(menu = emptyList(), menuLoading = true, menuError = null) }
            // Success stores only available items: 5 returned with 2 unavailable leaves 3.
            runCatching { menuApi.menu(posId) }
                .onSuccess { menu -> _state.update { it.copy(menu = menu.filter { item -> item.available }, menuLoading = false) } }
                .onFailure { e -> if (e is CancellationException) throw e; _state.update { it.copy(menuLoading = false, menuError = requestErrorMessage(e, R.string.business_error_menu)) } }
        }
    }
}
