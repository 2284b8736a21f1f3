package com.valletec

import androidx.compose.runtime.State
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.emptyParametersHolder

/**
 * Повертає параметри з поточного стану або порожній набір, якщо їх немає.
 */
class InjectParametersProvider(private val currentParametersDelegate: State<(() -> ParametersHolder)?>) : () -> ParametersHolder {
    override operator fun invoke(): ParametersHolder {
        // The state is read on every call, so the latest delegate wins; without one, injection
        // gets empty parameters.
        return currentParametersDelegate.value?.invoke() ?: emptyParametersHolder()
    }
}
