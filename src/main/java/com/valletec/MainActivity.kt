package com.valletec

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.collectAsState
import com.valletec.data.DeepLinkBus
import com.valletec.data.settings.ThemeMode
import com.valletec.data.settings.ThemeSettings
import com.valletec.ui.theme.ValleTecTheme
import org.koin.android.ext.android.inject

class MainActivity : AppCompatActivity() {
    private val deepLinkBus: DeepLinkBus by inject()
    /** Тема — з вибору користувача (LIGHT/DARK/СИСТЕМНА). СИСТЕМНА
     *  за замовчуванням. */
    private val themeSettings: ThemeSettings by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContent so the content draws behind the system bars from the first
        // frame.
        enableEdgeToEdge()
        // Холодний старт (no saved state): передаємо посилання з intent у DeepLinkBus.
        // Подальші посилання приходять через onNewIntent.
        if (savedInstanceState == null) deepLinkBus.publish(intent?.data)
        setContent {
            // СИСТЕМНА тема бере темний режим від системи.
            val mode = themeSettings.mode.collectAsState(initial = ThemeMode.SYSTEM).value
            val dark = when (mode) {
                ThemeMode.LIGHT -> false
                ThemeMode.DARK -> true
                ThemeMode.SYSTEM -> isSystemInDarkTheme()
            }
            ValleTecTheme(darkTheme = dark) {
                AppNavHost()
            }
        }
    }

    /** Нове посилання для вже запущеної activity → публікуємо його в DeepLinkBus. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the activity's intent so later getIntent() calls see this link, not the launch
        // one.
        setIntent(intent)
        deepLinkBus.publish(intent.data)
    }
}
