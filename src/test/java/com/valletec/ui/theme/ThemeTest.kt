/*
 * Checks which colour scheme MainActivity starts with for each stored theme mode, under a light or
 * a dark system setting. Each case stores the mode through ThemeSettings before launching, then
 * samples one pixel of the home screen.
 */
package com.valletec.ui.theme

import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import com.valletec.MainActivity
import com.valletec.data.settings.ThemeMode
import com.valletec.data.settings.ThemeSettings
import com.valletec.stub.host.AppHostRule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ThemeTest {
    @get:Rule(order = 0)
    val host = AppHostRule()

    @get:Rule(order = 1)
    val app = createEmptyComposeRule()

    @Test
    fun startsInTheStoredThemeOrTheSystemOne() {
        // Each triple is the stored mode, the night qualifier applied to the system, and whether
        // the screen must come out dark; only SYSTEM follows the qualifier.
        listOf(
            Triple(ThemeMode.DARK, "notnight", true),
            Triple(ThemeMode.LIGHT, "night", false),
            Triple(ThemeMode.SYSTEM, "night", true),
        ).forEach { (mode, system, dark) ->
            RuntimeEnvironment.setQualifiers("+$system")
            runBlocking { GlobalContext.get().get<ThemeSettings>().set(mode) }
            // The empty compose rule launches nothing, so each case launches its own activity
            // after storing the mode and closes it before the next case.
            ActivityScenario.launch(MainActivity::class.java).use {
                app.waitUntil(10_000) { app.onAllNodes(hasText("Bean & Leaf")).fetchSemanticsNodes().isNotEmpty() }
                // Home's background is the colour scheme's surface: near-black in the dark scheme.
                val luminance = app.onRoot().captureToImage().toPixelMap()[5, 5].luminance()
                assertEquals("$mode with system $system", dark, luminance < 0.5f)
            }
        }
    }
}
