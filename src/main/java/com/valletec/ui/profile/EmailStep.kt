package com.valletec.ui.profile

/** Шаг привязки email: ввод адреса или ввод кода из письма. */
enum class EmailStep { ADDRESS, CODE }
