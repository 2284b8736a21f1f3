/*
 * Keeps the user's theme choice in a Preferences DataStore as the enum constant's name. mode maps
 * an unknown or absent name to SYSTEM and drops repeated equal values, while set writes a new
 * name.
 */
package com.valletec.data.settings

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

// DataStore настроек приложения, файл `zakaz_plus_settings`
internal val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "zakaz_plus_settings",
)

/** Хранилище выбора темы — Preferences DataStore. */
class ThemeSettings(private val context: Context) {

    // Holds ThemeMode.name, so renaming a constant turns older saved values into SYSTEM.
    private val modeKey = stringPreferencesKey("theme_mode")

    /** По умолчанию [ThemeMode.SYSTEM], если пользователь ещё не выбирал. */
    val mode: Flow<ThemeMode> = context.settingsDataStore.data
        .map { prefs -> prefs[modeKey]?.let { runCatching { ThemeMode.valueOf(it) }.getOrNull() } }
        .map { it ?: ThemeMode.SYSTEM }
        .distinctUntilChanged()

    // Suspends until DataStore commits the edit, after which mode emits the new value.
    suspend fun set(mode: ThemeMode) {
        context.settingsDataStore.edit { it[modeKey] = mode.name }
    }
}
