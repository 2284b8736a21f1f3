/*
 * Opens About from Profile and checks the shown version against BuildConfig. It also checks that
 * opening the privacy policy when no app can handle it shows a toast instead of crashing.
 */
package com.valletec.ui.about

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.valletec.BuildConfig
import com.valletec.MainActivity
import com.valletec.openProfile
import com.valletec.stub.host.AppHostRule
import com.valletec.tap
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AboutTest {
    @get:Rule(order = 0)
    val host = AppHostRule()

    @get:Rule(order = 1)
    val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun showsVersionAndToastsWhenNoAppOpensADocument() {
        app.openProfile()
        app.tap("About the app")
        app.onNodeWithText("Version ${BuildConfig.VERSION_NAME}").assertIsDisplayed()
        // checkActivities(true) makes Robolectric's startActivity throw when no activity matches
        // the intent, as on a device with no app for the link.
        shadowOf(app.activity.application).checkActivities(true)
        app.onNodeWithText("Privacy policy").performClick()
        assertEquals("Couldn't open the link", ShadowToast.getTextOfLatestToast())
    }
}
