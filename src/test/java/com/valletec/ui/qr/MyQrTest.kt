/*
 * Checks the QR tab for a guest and for a signed-in user, and the scanner's camera checks. The
 * signed-in test renders with native graphics, captures the card around the code and decodes its
 * pixels with the app's QrFrameDecoder. It then compares the decoded text with the code the
 * backend issued last. The scanner test switches the camera feature off and on through
 * Robolectric's package manager.
 */
package com.valletec.ui.qr

import android.Manifest
import android.content.pm.PackageManager
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performClick
import com.valletec.MainActivity
import com.valletec.signIn
import com.valletec.stub.host.AppHostRule
import com.valletec.ui.scan.QrFrameDecoder
import com.valletec.waitText
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class MyQrTest {
    @get:Rule(order = 0)
    val host = AppHostRule()

    @get:Rule(order = 1)
    val app = createAndroidComposeRule<MainActivity>()

    /**
     * isSelectable narrows the match to the navigation tab labelled QR.
     */
    private fun openQrTab() = app.onNode(hasText("QR") and isSelectable()).performClick()

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun guestIsAskedToSignInAndUserSeesTheCodeTheBackendIssuedLast() {
        openQrTab()
        app.waitText("Sign in to get your personal QR code")

        val koin = GlobalContext.get()
        val phone = "+998907114001"
        signIn(phone)
        app.waitText("Show this code at the till")

        // The card holding the drawn QR, read back as a camera would.
        val image = app.onNodeWithText("Show this code at the till").onParent().captureToImage().asAndroidBitmap()
        val pixels = IntArray(image.width * image.height)
        image.getPixels(pixels, 0, image.width, 0, 0, image.width, image.height)
        // Each ARGB pixel, shifted right by 8 and cut to a byte, keeps its green channel, so white
        // becomes 0xFF and black 0x00, giving one byte per pixel over width × height.
        val shown = QrFrameDecoder.decode(ByteArray(pixels.size) { (pixels[it] shr 8).toByte() }, image.width, image.height)
        // Each qr call on the backend issues a fresh code and records it as lastQr, so equality
        // means the screen shows the latest code fetched.
        assertEquals(AppHostRule.backend.lastQr(), shown)
    }

    @Test
    fun scannerTellsOfAMissingCameraAndAsksForThePermission() {
        val packages = shadowOf(app.activity.packageManager)
        packages.setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false)
        openQrTab()
        app.onNodeWithText("Scan a QR code").performClick()
        app.onNodeWithText("This device can't scan QR codes").assertExists()

        packages.setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        // Back leaves the scanner for the QR tab, so its button can be pressed again with the
        // camera present.
        app.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        app.onNodeWithText("Scan a QR code").performClick()
        app.onNodeWithText("Camera access is needed to scan QR codes").assertExists()
        app.onNodeWithText("Allow camera access").performClick()
        assertArrayEquals(
            arrayOf(Manifest.permission.CAMERA),
            shadowOf(app.activity).lastRequestedPermission.requestedPermissions,
        )
    }
}
