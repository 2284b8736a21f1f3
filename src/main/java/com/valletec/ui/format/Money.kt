package com.valletec.ui.format

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.valletec.R

/**
 * Money in tiyins → `"1 234 567"`: the integer part split into
 * space-separated triplets. No locale/NumberFormat is used; everything
 * fractional (tiyins) is truncated.
 */
fun formatAmount(tiyin: Int): String = (tiyin / 100)
    .toString()
    .reversed()
    .chunked(3)
    .joinToString(" ")
    .reversed()

/** [formatAmount] wrapped into the current locale's currency template. */
@Composable
fun formatSum(tiyin: Int): String = stringResource(R.string.money_sum, formatAmount(tiyin))
