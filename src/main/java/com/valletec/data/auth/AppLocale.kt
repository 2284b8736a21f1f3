package com.valletec.data.auth

import java.util.Locale

/** Supported app languages; anything else falls back to `uz`. */
val SUPPORTED_LOCALES = listOf("ru", "en", "uz")
/**
 * Returned for any unsupported system language, e.g. `de` → `uz`. Lowercasing with Locale.US keeps
 * the result the same whatever the device's casing rules.
 */
private const val FALLBACK_LOCALE = "uz"

/**
 * Canonical app-locale code (`ru`/`en`/`uz`): the language subtag of the system locale,
 * falling back to `uz` for anything outside the supported locales.
 */
fun systemLocaleCode(): String =
    Locale.getDefault().language
        .lowercase(Locale.US)
        .takeIf { it in SUPPORTED_LOCALES }
        ?: FALLBACK_LOCALE
