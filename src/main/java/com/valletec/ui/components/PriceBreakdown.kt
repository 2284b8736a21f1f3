package com.valletec.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.valletec.R
import com.valletec.data.orders.dto.Charge
import com.valletec.ui.format.formatRate
import com.valletec.ui.format.formatSum

/** Розбивка ціни (суми в тийинах): підсумок, знижка, надбавки зі ставкою, до сплати. */
@Composable
fun PriceBreakdown(
    subtotalTiyin: Int,
    discountPercent: Int?,
    discountTiyin: Int,
    charges: List<Charge>,
    totalTiyin: Int,
) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        PriceRow(stringResource(R.string.cart_subtotal), formatSum(subtotalTiyin))
        if (discountTiyin > 0) {
            val label = if (discountPercent != null) {
                stringResource(R.string.cart_discount, discountPercent)
            } else {
                stringResource(R.string.cart_discount_plain)
            }
            PriceRow(label, stringResource(R.string.cart_discount_value, formatSum(discountTiyin)))
        }
        charges.forEach { charge ->
            val rate = charge.percentRateBp
            val label = if (rate != null) "${charge.label} ${formatRate(rate)}" else charge.label
            PriceRow(label, formatSum(charge.amountTiyin))
        }
        HorizontalDivider()
        PriceRow(stringResource(R.string.cart_customer_total), formatSum(totalTiyin), MaterialTheme.typography.titleMedium)
    }
}

@Composable
private fun PriceRow(label: String, value: String, style: TextStyle = MaterialTheme.typography.bodyMedium) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, style = style)
        Text(value, style = style)
    }
}
