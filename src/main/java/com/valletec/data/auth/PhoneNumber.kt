package com.valletec.data.auth

private const val COUNTRY_CODE = "998" // Uzbekistan
private const val SUBSCRIBER_LENGTH = 9
private const val MIN_DIGITS = 8
private const val MAX_DIGITS = 15

/**
 * Normalize what the user typed into E.164. Returns null for input too short/long to be a phone.
 *
 *  - `+` prefix → digits-only E.164 (`+998901234567` → `+998901234567`).
 *  - Bare 9-digit subscriber (no `+`) → assume country 998 (`901234567` → `+998901234567`).
 *  - Other lengths (8…15 digits) → returned as `+<digits>`; anything else → null.
 */
fun normalizePhone(input: String): String? {
    // Spaces, dashes and brackets are dropped, e.g. `(90) 123-45-67` → `901234567`.
    val digits = buildString {
        input.forEach { if (it.isDigit()) append(it) }
    }
    val isPrefixed = input.trimStart().startsWith("+")
    return when {
        // This must run before the range rule, since 9 digits also fall in 8..15 and would miss
        // the 998 prefix. `+901234567` skips it and stays `+901234567`.
        !isPrefixed && digits.length == SUBSCRIBER_LENGTH -> "+$COUNTRY_CODE$digits"
        digits.length in MIN_DIGITS..MAX_DIGITS -> "+$digits"
        else -> null
    }
}
