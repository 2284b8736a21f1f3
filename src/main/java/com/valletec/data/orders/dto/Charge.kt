package com.valletec.data.orders.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Надбавка к заказу. Готовая сумма — `amount_tiyin`, подпись — `label`. */
@Serializable
data class Charge(
    val kind: String,
    val label: String,
    /** Способ расчёта, например percent */
    val calc: String? = null,
    @SerialName("rate_bp") val rateBp: Int? = null,
    @SerialName("base_tiyin") val baseTiyin: Int? = null,
    @SerialName("amount_tiyin") val amountTiyin: Int,
) {
    /** Ставка процентной надбавки в базисных пунктах, если надбавка процентная; иначе null. */
    val percentRateBp: Int?
        get() = rateBp?.takeIf { calc == CALC_PERCENT && it > 0 }
}

/**
 * percentRateBp compares calc to this exact string; rateBp 250 with calc "percent" gives 250,
 * which is 2.5%.
 */
private const val CALC_PERCENT = "percent"
