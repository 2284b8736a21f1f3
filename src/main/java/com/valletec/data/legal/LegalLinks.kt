package com.valletec.data.legal

import com.valletec.data.me.AppLocales

/** URL юр.документа сайта с языком приложения: <сайт>/<doc>?lang=<код>.
 *  Код языка по умолчанию — [AppLocales.effective]. */
fun legalUrl(doc: LegalDoc, locale: String = AppLocales.effective()): String =
    "${"https://legal.example/".trimEnd('/')}/${doc.path}?lang=$locale"
