package com.valletec.notify

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

// видимость приложения: открытое состояние = хотя бы STARTED у ProcessLifecycleOwner.
// distinctUntilChanged оставляет только реальные смены видимости.
// источник состояния можно передать извне
class AppVisibility(
    states: Flow<Lifecycle.State> = ProcessLifecycleOwner.get().lifecycle.currentStateFlow,
) {
    /**
     * The STARTED..RESUMED states both map to true, so moving between them emits nothing.
     */
    val visible: Flow<Boolean> = states
        .map { it.isAtLeast(Lifecycle.State.STARTED) }
        .distinctUntilChanged()

    // ждёт, пока приложение станет видимым — когда уже видимо, возвращает сразу
    suspend fun awaitVisible() {
        // Suspends until a true value arrives. If the flow completes with no true value, first
        // throws NoSuchElementException.
        visible.first { it }
    }
}
