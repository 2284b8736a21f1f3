package com.valletec.data.legal

/** Юридические документы сайта. Путь — слаг документа в URL сайта (без `/`). */
enum class LegalDoc(val path: String) {
    /**
     * Must not start with a slash, because legalUrl already adds one.
     */
    PRIVACY("privacy"),
    TERMS("terms"),
    OFFER("offer"),
}
