/*
 * JSON body for the availability POST, holding only the new flag.
 */
package com.valletec.data.menu.dto

import kotlinx.serialization.Serializable

@Serializable
data class AvailabilityRequest(
    val available: Boolean,
)
