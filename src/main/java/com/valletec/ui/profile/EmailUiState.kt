package com.valletec.ui.profile

/** Состояние шагов привязки email: ввод адреса -> код из письма -> готово. */
data class EmailUiState(
    val step: EmailStep = EmailStep.ADDRESS,
    val address: String = "",
    val code: String = "",
    val sending: Boolean = false,
    val confirming: Boolean = false,
    val done: Boolean = false,
    /** Сколько секунд осталось ждать до «Отправить повторно» (0 — можно). */
    val waitSeconds: Int = 0,
    /** Показать подтверждение замены уже привязанной почты. */
    val confirmReplace: Boolean = false,
    /** Ресурс сообщения об ошибке (R.string.*) + опциональный аргумент %s. */
    val error: Int? = null,
    val errorArg: Int? = null,
)
