package com.valletec.ui.format

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.valletec.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

private val isoParser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
    .apply { timeZone = TimeZone.getTimeZone("UTC") }
/**
 * No timezone is set, so these render in the default timezone taken when this file's properties
 * are first initialised.
 */
private val timeFormatter = SimpleDateFormat("HH:mm", Locale.US)
private val dateFormatter = SimpleDateFormat("dd.MM", Locale.US)

// Fractional seconds are stripped before the ISO-8601 parse below, whose
// pattern has none.
private val FRACTION = Regex("""\.\d+""")

/**
 * An absolute instant as epoch millis, honouring the stamp's offset.
 * Null for an unparseable stamp.
 */
fun parseInstantMillis(value: String): Long? = runCatching {
    // XXX requires an offset such as Z or +05:00; a stamp without one fails to parse and yields
    // null.
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US)
        .parse(value.replace(FRACTION, ""))?.time
}.getOrNull()

/**
 * These formatters ignore any offset in the stamp: the first 19 characters
 * are read as a UTC time and rendered in the device's timezone. An
 * unparseable stamp yields an empty string.
 */
fun formatTime(createdAt: String): String = runCatching {
    // 19 characters is the length of `yyyy-MM-ddTHH:mm:ss`, so fraction and offset are cut off
    // before parsing.
    timeFormatter.format(isoParser.parse(createdAt.take(19))!!)
}.getOrDefault("")

/** Day label followed by the time, e.g. today's label and `"14:00"`. */
@Composable
fun formatDayTime(createdAt: String): String {
    val date = runCatching { isoParser.parse(createdAt.take(19))!! }.getOrNull()
        ?: return ""
    val day = dayLabel(date)
    return "$day, ${timeFormatter.format(date)}"
}

/**
 * Day label for [date]. Today/yesterday are resolved by comparing local-frame
 * calendar days (year + day-of-year); other days are shown as `dd.MM`.
 */
@Composable
private fun dayLabel(date: Date): String {
    val eventDay = Calendar.getInstance().apply { time = date }
    val today = Calendar.getInstance()
    // Calendar.add rolls over the year, so on January 1 this is December 31 of the previous year,
    // which is why sameDay also compares years.
    val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
    return when {
        sameDay(eventDay, today) -> stringResource(R.string.time_today)
        sameDay(eventDay, yesterday) -> stringResource(R.string.time_yesterday)
        else -> dateFormatter.format(date)
    }
}

private fun sameDay(a: Calendar, b: Calendar): Boolean =
    a.get(Calendar.YEAR) == b.get(Calendar.YEAR) &&
        a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
