package com.valletec.data.orders

/** Способ получения заказа: самовывоз. */
const val FULFILMENT_PICKUP = "pickup"
