/*
 * Walks the phone sign-in flow from Profile against the stub backend. It covers refusing an empty
 * phone, normalising a local number, refusing a short code without a request, the backend's resend
 * throttling, a wrong code and then the right one. The SMS code is read from the stub backend. The
 * main looper's clock is advanced by hand to run past the app's resend countdown.
 */
package com.valletec.ui.auth

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.valletec.MainActivity
import com.valletec.data.SessionRepository
import com.valletec.stub.host.AppHostRule
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @get:Rule(order = 0)
    val host = AppHostRule()

    @get:Rule(order = 1)
    val app = createAndroidComposeRule<MainActivity>()

    /**
     * substring lets waitFor match text with a number inside it, such as the throttle message.
     */
    private fun waitFor(text: String, substring: Boolean = false) =
        app.waitUntil(10_000) { app.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun signsInWithTheSmsCodeAndRefusesBadInputThrottlingAndWrongCodes() {
        val phone = "+998906172401"
        app.onNode(hasText("Profile") and isSelectable()).performClick()
        app.onNodeWithText("Sign in").performClick()

        // An empty phone is refused on the spot: the screen stays and says why.
        app.onNodeWithText("Get code").performClick()
        app.onNodeWithText("Enter your phone number").assertExists()

        // Spaces are dropped and the 9 digits get the 998 country code.
        app.onNode(hasSetTextAction()).performTextInput("90 617 24 01")
        app.onNodeWithText("Get code").performClick()
        waitFor("We sent a code to $phone")
        val code = AppHostRule.backend.lastSms(phone)!!

        // A short code is refused without a request (a request would answer "Wrong code").
        val codeField = app.onNode(hasSetTextAction())
        codeField.performTextInput("123")
        app.onNodeWithText("Sign in").performClick()
        Thread.sleep(1_100) // also lets over a second of the backend's 60 s window pass
        app.onNodeWithText("Enter all 6 digits of the code").assertExists()
        app.onAllNodes(hasText("Wrong code")).fetchSemanticsNodes().let { assertTrue(it.isEmpty()) }

        // After the app's countdown, a resend inside the backend's 60 s window shows the wait in seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        app.onNodeWithText("Send the code again").performClick()
        waitFor("Too many attempts. Try again in ", substring = true)
        val wait = app.onNode(hasText("Too many attempts. Try again in ", substring = true)).fetchSemanticsNode()
            .config[SemanticsProperties.Text].first().text
        // The regex accepts 1 to 59 s, since more than a second has passed since the code was
        // sent; on failure the actual message is the assertion's text.
        assertTrue(wait, Regex("""Too many attempts\. Try again in ([1-9]|[1-5]\d) s\.""").matches(wait))

        // A wrong 6-digit code is verified on the last digit and refused by the backend.
        val wrong = code.map { if (it == '9') '0' else it + 1 }.joinToString("")
        codeField.performTextReplacement(wrong)
        waitFor("Wrong code")

        codeField.performTextReplacement(code)
        // With the right code the phone appears on Profile, and isAuthedFlow's first value
        // confirms that the session repository holds the sign-in.
        waitFor(phone)
        app.onNode(hasText("Profile") and isSelectable()).assertExists()
        app.onNodeWithText("Sign out").assertExists()
        assertEquals(true, runBlocking { GlobalContext.get().get<SessionRepository>().isAuthedFlow.first() })
    }
}
