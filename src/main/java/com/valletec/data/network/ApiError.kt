/*
 * Turns backend error responses into short string codes. The ApiError constants are the codes
 * expected in the `error` field of a JSON body. errorCodeOf reads that field from raw body text.
 * errorCode gets the text from an OkHttp response by peeking, so the body can still be read later.
 * Any failure along the way gives null instead of an exception.
 */
package com.valletec.data.network

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

import okhttp3.Response

/**
 * Stable `{error: code}` values the backend returns.
 */
object ApiError {
    /**
     * Each value is the exact text expected in the body's error field. errorCodeOf returns that
     * text unchanged, with no case folding or mapping.
     */
    const val NO_EMAIL = "no_email"
    const val EMAIL_TAKEN = "email_taken"
    const val SEND_FAILED = "send_failed"
    const val INVALID_NAME = "invalid_name"
    const val INVALID_BIRTH_DATE = "invalid_birth_date"
    const val INVALID_EMAIL = "invalid_email"
    const val INVALID_PHONE = "invalid_phone"
    const val INVALID_TELEGRAM_USERNAME = "invalid_telegram_username"
    const val PRIVACY_REQUIRED = "privacy_required"
    const val ACCOUNT_DELETED = "account_deleted"
    const val SOLE_BUSINESS_OWNER = "sole_business_owner"
    const val INVALID_BUSINESS_NAME = "invalid_business_name"
    const val INVALID_BUSINESS_TYPE = "invalid_business_type"
    const val INVALID_TITLE = "invalid_title"
    const val INVALID_COMMENT = "invalid_comment"
    const val INVALID_DATE = "invalid_date"
    const val INVALID_IMAGE = "invalid_image"
    const val IMAGE_TOO_LARGE = "image_too_large"
    const val BUSINESS_NOT_TAKING_ORDERS = "business_not_taking_orders"
    const val BUSINESS_UNAVAILABLE = "business_unavailable"
    const val PRODUCT_UNAVAILABLE = "product_unavailable"
    const val PAYMENTS_UNAVAILABLE = "payments_unavailable"
    const val POS_UNAVAILABLE = "pos_unavailable"
    const val ORDER_NOT_PAYABLE = "order_not_payable"
    const val ORDER_NOT_CANCELLABLE = "order_not_cancellable"
    const val CUSTOMER_CODE_EXPIRED = "customer_code_expired"
    const val INVALID_CUSTOMER_CODE = "invalid_customer_code"
    const val INVALID_TRANSITION = "invalid_transition"
    const val ORDER_STATUS_CHANGED = "order_status_changed"
    const val TOO_MANY_DATES = "too_many_dates"
    const val TABLE_UNAVAILABLE = "table_unavailable"
    const val INVALID_CODE = "invalid_code"
    const val FORBIDDEN = "forbidden"
}

/**
 * peekBody copies at most this many bytes. A longer body is cut off, its JSON no longer parses,
 * and errorCode returns null.
 */
private const val PEEK_BYTES = 4096L

/** Extracts the stable code from a raw `{error: code}` body. */
fun errorCodeOf(body: String?): String? =
    body?.let {
        // runCatching turns bad JSON, a non-object root or a non-primitive `error` value into
        // null, and contentOrNull maps a JSON null to null. For example, `{"error":"forbidden"}`
        // gives "forbidden", while `[1]` gives null.
        runCatching { Json.parseToJsonElement(it).jsonObject["error"]?.jsonPrimitive?.contentOrNull }.getOrNull()
    }

/** Reads the stable `{error: code}` from a response without consuming its body. */
fun errorCode(response: Response): String? =
    errorCodeOf(runCatching { response.peekBody(PEEK_BYTES).string() }.getOrNull())
