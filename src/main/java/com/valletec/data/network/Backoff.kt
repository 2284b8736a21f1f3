package com.valletec.data.network

import retrofit2.HttpException

private const val BACKOFF_FACTOR = 2

private const val MAX_BACKOFF_MS = 120_000L

/** `baseMs * factor^min(failures, cap)`, clamped to an upper bound. */
fun backoffDelayMs(
    baseMs: Long,
    failures: Int,
): Long {
    // Zero or negative failures return base unchanged, even when base is above the cap.
    if (failures <= 0) return baseMs
    var delay = baseMs
    // At most 8 doublings, each clamped to 120 s. For example, base 1000 with 3 failures gives
    // 8000; with 10 failures it gives 120000.
    repeat(failures.coerceAtMost(8)) { delay = (delay * BACKOFF_FACTOR).coerceAtMost(MAX_BACKOFF_MS) }
    return delay
}

/**
 * The `Retry-After` hint, in seconds. Only the positive delta-seconds form is
 * read; anything else is treated as "no hint".
 */
fun retryAfterSeconds(header: String?): Int? = header?.trim()?.toIntOrNull()?.takeIf { it > 0 }

/**
 * Only HTTP errors carry the header; any other throwable gives null.
 */
fun retryAfterMs(t: Throwable): Long? =
    (t as? HttpException)?.response()?.headers()?.get("Retry-After")?.let(::retryAfterSeconds)
        ?.let { it * 1000L }

/**
 * Next delay for a poller after [failures] consecutive failures, where [error]
 * is the most recent failure (or null for success). Our own backoff is a floor;
 * a `Retry-After` the server sends can only push the next attempt later.
 */
fun nextPollDelayMs(
    baseMs: Long,
    failures: Int,
    error: Throwable?,
): Long {
    // One success returns to the base delay, whatever the earlier failures.
    if (error == null) return baseMs
    // A Retry-After of 300 s beats a 120 s backoff, because the larger value wins.
    val server = retryAfterMs(error) ?: 0L
    return maxOf(server, backoffDelayMs(baseMs, failures))
}
