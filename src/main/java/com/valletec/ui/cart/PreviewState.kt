package com.valletec.ui.cart

import com.valletec.data.orders.dto.OrderPreview

/** Состояние превью заказа: загрузка / превью / ошибка. */
data class PreviewState(
    val loading: Boolean = false,
    val preview: OrderPreview? = null,
    val error: Int? = null,
)
