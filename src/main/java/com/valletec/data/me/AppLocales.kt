package com.valletec.data.me

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import com.valletec.data.auth.SUPPORTED_LOCALES
import com.valletec.data.auth.systemLocaleCode

/** Язык, выбранный пользователем в переключателе приложения. Значение храним через AppCompat
 *  ([AppCompatDelegate.setApplicationLocales]). */
object AppLocales {

    /** Код языка от пользователя или null, если язык не выбран или не поддерживается. */
    fun selected(): String? =
        AppCompatDelegate.getApplicationLocales().takeUnless { it.isEmpty }?.get(0)?.language
            ?.lowercase()
            ?.takeIf { it in SUPPORTED_LOCALES }

    /** Эффективный язык: выбранный пользователем, иначе системный. */
    fun effective(): String = selected() ?: systemLocaleCode()

    /** Зафиксировать язык пользователя (или вернуть следование за системой на null). */
    fun apply(code: String?) {
        // A null code gives an empty list, so AppCompat follows the system locale again and
        // selected() returns null. A code outside SUPPORTED_LOCALES is stored, but selected()
        // still returns null for it.
        val list = code?.let { LocaleListCompat.forLanguageTags(it) } ?: LocaleListCompat.getEmptyLocaleList()
        AppCompatDelegate.setApplicationLocales(list)
    }
}
