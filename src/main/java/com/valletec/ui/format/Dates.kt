package com.valletec.ui.format

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

private val UTC = TimeZone.getTimeZone("UTC")

/**
 * A new instance per call, because SimpleDateFormat keeps mutable state and one instance must not
 * be shared across threads.
 */
private fun isoDateFormat(): SimpleDateFormat =
    SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = UTC }

/**
 * Conversions between epoch millis and a calendar `YYYY-MM-DD` date. Both
 * directions are pinned to UTC so the calendar day survives a roundtrip on
 * any device timezone.
 */
fun isoDateToMillis(iso: String): Long? =
    runCatching { isoDateFormat().parse(iso)?.time }.getOrNull()

fun millisToIsoDate(millis: Long): String = isoDateFormat().format(Date(millis))

/**
 * [iso] (`YYYY-MM-DD`, interpreted in UTC) rendered in the device
 * locale. Rendering is also done in UTC, so the calendar day does not
 * move with the device timezone. Unparseable input is returned as is.
 */
@Composable
fun formatDate(iso: String): String {
    val millis = isoDateToMillis(iso) ?: return iso
    val locale = LocalConfiguration.current.locales[0]
    val formatter = DateFormat.getDateInstance(DateFormat.LONG, locale).apply {
        // Without UTC here, UTC midnight would print as the previous calendar day in zones west of
        // UTC.
        timeZone = UTC
    }
    return formatter.format(Date(millis))
}
