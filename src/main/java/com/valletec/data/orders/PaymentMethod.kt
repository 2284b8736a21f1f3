/*
 * String codes for the two payment methods, online and till.
 */
package com.valletec.data.orders

const val PAYMENT_ONLINE = "online"
const val PAYMENT_TILL = "till"
