/*
 * Launches MainActivity through the Compose rule against the stub backend and checks the first
 * screen: the home list filled from the backend, the five bottom-bar tabs, and that selecting
 * Profile marks it selected and shows its Sign in entry.
 */
package com.valletec

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.valletec.stub.host.AppHostRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule(order = 0)
    val host = AppHostRule()

    @get:Rule(order = 1)
    val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun showsHomeWithBottomBarAndSwitchesTabs() {
        // Home lists the backend's businesses; the bar has the five tabs.
        app.waitUntil(10_000) { app.onAllNodes(hasText("Bean & Leaf")).fetchSemanticsNodes().isNotEmpty() }
        listOf("Home", "Catalog", "QR", "Orders", "Profile").forEach { app.onNodeWithText(it).assertIsDisplayed() }

        // Requiring selectability makes the matcher pick the bar tab rather than any other text
        // reading Profile.
        val profileTab = hasText("Profile") and isSelectable()
        app.onNode(profileTab).performClick()
        app.onNode(profileTab).assertIsSelected()
        app.onNodeWithText("Sign in").assertIsDisplayed()
    }
}
