package com.valletec.data.settings

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.Preferences

// DataStore настроек приложения, файл `zakaz_plus_settings`
internal val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "zakaz_plus_settings",
)
