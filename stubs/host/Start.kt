/*
 * The start: runs the app as its host would (App + MainActivity under Robolectric, the stand-in for a device)
 * against the stub backend, prints the texts of the first screen and writes a PNG of it to target/start.png.
 * Run it with: mvn test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.valletec.stub.host

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import com.valletec.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The screen is fixed at 411 by 891 dp at xxhdpi, whereas a device reports its own size and
 * density.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class Start {
    @get:Rule(order = 0)
    val host = AppHostRule()

    @get:Rule(order = 1)
    val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        // The first screen has loaded once no spinner is left.
        app.waitUntil(20_000) {
            app.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty()
        }
        app.waitForIdle()
        println("== First screen (backend ${AppHostRule.backend.baseUrl}) ==")
        app.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes()
            .flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
            .forEach { println(it) }
        val shot = File("target/start.png")
        shot.outputStream().use { app.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== Screenshot: ${shot.absolutePath} ==")
    }
}
