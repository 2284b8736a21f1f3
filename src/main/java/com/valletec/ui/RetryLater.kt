package com.valletec.ui

/** Сколько ждать до следующей попытки после превышения лимита запросов. */
data class RetryLater(
    val message: Int,
    /** Число для подстановки в текст: секунды или минуты с округлением вверх. */
    val amount: Int?,
    val seconds: Int?,
)
