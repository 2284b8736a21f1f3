package com.valletec.notify

import kotlinx.coroutines.flow.Flow

// поток событий, на который подписывается OrderAlerts
interface OrderEventSource {
    /**
     * This is collected once per OrderAlerts.start call, for the lifetime of its scope.
     */
    val events: Flow<OrderEvent>
}
