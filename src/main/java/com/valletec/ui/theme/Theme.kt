/*
 * Defines the app's light and dark Material 3 colour schemes, plus success and warning colour
 * groups that the Material scheme lacks. ValleTecTheme picks one scheme and the matching extra
 * group from a single darkTheme flag and wraps content in MaterialTheme. It provides the extra
 * colours through a composition local that the MaterialTheme.extendedColors property reads back.
 * The light scheme is public; the dark scheme and both extra groups are private, so other code
 * reaches them only through the theme.
 */
package com.valletec.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/** Колір поза схемою Material: основний, фон-контейнер і текст на контейнері. */
@Immutable
data class ExtendedColor(val color: Color, val colorContainer: Color, val onColorContainer: Color)

/** Додаткові кольори застосунку: успіх і попередження. */
@Immutable
data class ExtendedColors(val success: ExtendedColor, val warning: ExtendedColor)

/** Світла схема; QrCode малює код завжди на ній. */
val lightColorScheme = androidx.compose.material3.lightColorScheme(
    primary = Color(0xFF006D5B),
    onPrimary = Color(0xFFFFFFFF),
    primaryContainer = Color(0xFF9EF2DC),
    onPrimaryContainer = Color(0xFF00201A),
    secondary = Color(0xFF4A635D),
    onSecondary = Color(0xFFFFFFFF),
    secondaryContainer = Color(0xFFCCE8E0),
    onSecondaryContainer = Color(0xFF06201B),
    error = Color(0xFFBA1A1A),
    onError = Color(0xFFFFFFFF),
    errorContainer = Color(0xFFFFDAD6),
    onErrorContainer = Color(0xFF410002),
    background = Color(0xFFF8FAF8),
    onBackground = Color(0xFF191C1B),
    surface = Color(0xFFF8FAF8),
    onSurface = Color(0xFF191C1B),
    surfaceVariant = Color(0xFFDBE5E0),
    onSurfaceVariant = Color(0xFF3F4945),
    outline = Color(0xFF6F7975),
    outlineVariant = Color(0xFFBFC9C4),
)

/**
 * Slots not named here, in this scheme and in the light one, keep Material 3's default values.
 */
private val darkColorScheme = androidx.compose.material3.darkColorScheme(
    primary = Color(0xFF82D5C0),
    onPrimary = Color(0xFF00382E),
    primaryContainer = Color(0xFF005144),
    onPrimaryContainer = Color(0xFF9EF2DC),
    secondary = Color(0xFFB1CCC4),
    onSecondary = Color(0xFF1C352F),
    secondaryContainer = Color(0xFF334B45),
    onSecondaryContainer = Color(0xFFCCE8E0),
    error = Color(0xFFFFB4AB),
    onError = Color(0xFF690005),
    errorContainer = Color(0xFF93000A),
    onErrorContainer = Color(0xFFFFDAD6),
    background = Color(0xFF101413),
    onBackground = Color(0xFFE0E3E1),
    surface = Color(0xFF101413),
    onSurface = Color(0xFFE0E3E1),
    surfaceVariant = Color(0xFF3F4945),
    onSurfaceVariant = Color(0xFFBFC9C4),
    outline = Color(0xFF89938F),
    outlineVariant = Color(0xFF3F4945),
)

/**
 * Also the default of LocalExtendedColors, so extendedColors read outside ValleTecTheme returns
 * these light values.
 */
private val lightExtended = ExtendedColors(
    success = ExtendedColor(Color(0xFF2E7D32), Color(0xFFC8E6C9), Color(0xFF0B3D0F)),
    warning = ExtendedColor(Color(0xFFB26A00), Color(0xFFFFE0B2), Color(0xFF4A2800)),
)

/**
 * Provided only when ValleTecTheme is given darkTheme true.
 */
private val darkExtended = ExtendedColors(
    success = ExtendedColor(Color(0xFF81C784), Color(0xFF1B5E20), Color(0xFFC8E6C9)),
    warning = ExtendedColor(Color(0xFFFFB74D), Color(0xFF6D4000), Color(0xFFFFE0B2)),
)

/**
 * A static local: changing the provided value recomposes everything inside the provider instead of
 * tracking readers, which suits a value that changes only with the theme.
 */
private val LocalExtendedColors = staticCompositionLocalOf { lightExtended }

/** Додаткові кольори поточної теми. */
val MaterialTheme.extendedColors: ExtendedColors
    /**
     * ReadOnlyComposable suits a getter that only reads a composition local, like MaterialTheme's
     * own properties.
     */
    @Composable
    @ReadOnlyComposable
    get() = LocalExtendedColors.current

/** Тема застосунку: світла або темна схема Material 3 разом із додатковими кольорами. */
@Composable
fun ValleTecTheme(darkTheme: Boolean, content: @Composable () -> Unit) {
    // The extra colours and the scheme are picked from the same flag, so they always match.
    CompositionLocalProvider(LocalExtendedColors provides if (darkTheme) darkExtended else lightExtended) {
        // Only colorScheme is passed, so typography and shapes are Material's defaults.
        MaterialTheme(
            colorScheme = if (darkTheme) darkColorScheme else lightColorScheme,
            content = content,
        )
    }
}
