@file:JvmName("ApiErrorKt")

package com.valletec.data.network

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

import okhttp3.Response

/**
 * Error bodies longer than this are cut off, fail to parse and give a null code.
 */
private const val PEEK_BYTES = 4096L

/** Extracts the stable code from a raw `{error: code}` body. */
fun errorCodeOf(body: String?): String? =
    body?.let {
        // Bodies that are not JSON, not an object, or have a non-primitive or null "error" give
        // null instead of throwing.
        runCatching { Json.parseToJsonElement(it).jsonObject["error"]?.jsonPrimitive?.contentOrNull }.getOrNull()
    }

/** Reads the stable `{error: code}` from a response without consuming its body. */
fun errorCode(response: Response): String? =
    errorCodeOf(runCatching { response.peekBody(PEEK_BYTES).string() }.getOrNull())
