package com.valletec.ui.format

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalLocale
import androidx.compose.ui.res.stringResource
import com.valletec.R
import java.text.NumberFormat
import java.util.Locale

/**
 * Divisor from basis points to percent: 350 bp becomes 3.5, printed as "3,5" in locales with a
 * comma separator.
 */
private const val BASIS_POINTS_IN_PERCENT = 100.0
private const val MAX_RATE_FRACTION_DIGITS = 2

/**
 * Rate in basis points → percent number, e.g. `"3,5"`, with at most two
 * fraction digits; the decimal separator follows the locale.
 */
fun formatRateBp(rateBp: Int, locale: Locale): String = NumberFormat
    .getNumberInstance(locale)
    .apply { maximumFractionDigits = MAX_RATE_FRACTION_DIGITS }
    .format(rateBp / BASIS_POINTS_IN_PERCENT)

@Composable
fun formatRate(rateBp: Int): String =
    stringResource(R.string.rate_percent, formatRateBp(rateBp, LocalLocale.current.platformLocale))
