package com.valletec.data.settings

/** Тема приложения, выбираемая пользователем. */
enum class ThemeMode { SYSTEM, LIGHT, DARK }
