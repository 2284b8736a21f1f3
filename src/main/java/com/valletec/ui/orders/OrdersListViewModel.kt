/*
 * Fetches orders through the API in viewModelScope and publishes each step as immutable state;
 * nothing here calls load() at creation.
 */
package com.valletec.ui.orders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valletec.R
import com.valletec.data.orders.OrdersApi
import com.valletec.ui.requestErrorMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class OrdersListViewModel(private val api: OrdersApi) : ViewModel() {

    /**
     * Starts as loading so progress shows before the first load() call.
     */
    private val _state = MutableStateFlow(OrdersListUiState(loading = true))
    val state: StateFlow<OrdersListUiState> = _state.asStateFlow()

    fun load() {
        viewModelScope.launch {
            // Clears any old error but keeps previous items visible during a reload.
            _state.update { it.copy(loading = true, error = null) }
            // On failure the items are kept and error holds requestErrorMessage's result.
            runCatching { api.list() }
                .onSuccess { items -> _state.update { it.copy(items = items, loading = false) } }
                .onFailure { e -> _state.update { it.copy(loading = false, error = requestErrorMessage(e, R.string.orders_error_load)) } }
        }
    }
}
