package com.valletec.data.leads

/**
 * Business-type ids that can be sent with a lead. Ids, not labels, so they do not depend on the locale.
 */
val BUSINESS_TYPES: List<String> = listOf("cafe", "restaurant", "shop", "beauty", "other")
