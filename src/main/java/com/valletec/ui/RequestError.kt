package com.valletec.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.valletec.R
import com.valletec.data.network.errorCodeOf
import com.valletec.data.network.retryAfterSeconds
import java.io.IOException
import retrofit2.HttpException
import retrofit2.Response

/** HTTP-код ошибки запроса, если это ответ сервера с ошибкой ([HttpException]). */
fun httpCode(t: Throwable): Int? = (t as? HttpException)?.code()

/** `error_code` из тела ошибки ответа; при сбое чтения — по пустому телу. */
fun errorCode(response: Response<*>): String? =
    errorCodeOf(runCatching { response.errorBody()?.source()?.peek()?.readUtf8() }.getOrNull())

/**
 * Only an HttpException carries a response body. Any other throwable gives null.
 */
fun errorCode(t: Throwable): String? = (t as? HttpException)?.response()?.let { errorCode(it) }

/** Аккаунт удалён: ответ 401 с кодом `account_deleted`. */
private fun isAccountDeleted(t: Throwable): Boolean =
    httpCode(t) == 401 && errorCode(t) == "account_deleted"

/** Сообщение о лимите запросов для ответа 429, иначе null. */
fun throttledMessage(response: Response<*>): RetryLater? =
    if (response.code() == HTTP_TOO_MANY_REQUESTS) {
        // A null wait time leads to the generic message without a number.
        retryLaterMessage(retryAfterSeconds(response.headers()["Retry-After"]))
    } else {
        null
    }

/** Текст по строковому ресурсу, с подстановкой [arg], если он задан. */
@Composable
fun errorText(message: Int, arg: Int?): String =
    if (arg == null) stringResource(message) else stringResource(message, arg)

/** Какой текст показать пользователю по тому, сколько ещё ждать до следующей попытки. */
fun retryLaterMessage(retryAfterSeconds: Int?): RetryLater {
    if (retryAfterSeconds == null) return RetryLater(R.string.error_too_many_requests, null, null)

    // Example: 59 s is shown as 59 seconds. 60 s gives 1 minute, and 61 s is rounded up to 2
    // minutes so the wait is never understated.
    return when {
        retryAfterSeconds < SECONDS_IN_MINUTE -> RetryLater(
            message = R.string.error_too_many_requests_in_seconds,
            amount = retryAfterSeconds,
            seconds = retryAfterSeconds,
        )

        else -> RetryLater(
            message = R.string.error_too_many_requests_in_minutes,
            amount = (retryAfterSeconds + SECONDS_IN_MINUTE - 1) / SECONDS_IN_MINUTE,
            seconds = retryAfterSeconds,
        )
    }
}

/** Отдельный текст для частых кодов ответа, а остальное отдаётся [fallback]. */
fun responseErrorMessage(code: Int, fallback: Int): Int = when (code) {
    401 -> R.string.error_session_expired
    403 -> R.string.error_forbidden
    404 -> R.string.error_not_found
    HTTP_TOO_MANY_REQUESTS -> R.string.error_too_many_requests
    in 500..599 -> R.string.error_server_unavailable
    else -> fallback
}

/** Текст для ошибки запроса: удалённый аккаунт, код ответа, нет сети или [fallback]. */
fun requestErrorMessage(t: Throwable, fallback: Int): Int {
    val code = httpCode(t)
    // This is checked before the generic 401 mapping, which would otherwise show the
    // session-expired text. The code check also skips reading the body for other codes.
    if (code == 401 && isAccountDeleted(t)) return R.string.error_account_deleted
    if (code != null) return responseErrorMessage(code, fallback)
    // This is reached only without an HTTP code, so a server error never shows as a lost
    // connection.
    if (t is IOException) return R.string.error_no_connection
    return fallback
}

private const val HTTP_TOO_MANY_REQUESTS = 429

private const val SECONDS_IN_MINUTE = 60
