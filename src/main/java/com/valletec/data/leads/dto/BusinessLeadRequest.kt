/*
 * Serializable body of a lead submission; SerialName maps the multiword fields to snake_case keys.
 */
package com.valletec.data.leads.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The optional fields default to null, so callers may leave them out.
 */
@Serializable
data class BusinessLeadRequest(
    val name: String,
    val phone: String,
    @SerialName("business_name") val businessName: String,
    /** A [com.valletec.data.leads.BUSINESS_TYPES] id (cafe/restaurant/shop/beauty/other), or null. */
    @SerialName("business_type") val businessType: String? = null,
    val comment: String? = null,
    @SerialName("privacy_accepted") val privacyAccepted: Boolean,
    val locale: String,
)
