/*
 * Exercises the Profile screen end to end: the SMS switch, theme and language choices, account
 * deletion and the business lead form. Each test except the lead test signs in with its own phone
 * number and waits for it on Profile; the lead test stays signed out. Results are checked outside
 * the UI through me(), the settings and session repository held by Koin, and the host rule's
 * backend. Wherever the app updates asynchronously, waitUntil polls for up to 10 s.
 */
package com.valletec.ui.profile

import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.valletec.MainActivity
import com.valletec.data.SessionKind
import com.valletec.data.SessionRepository
import com.valletec.data.me.AppLocales
import com.valletec.data.settings.ThemeMode
import com.valletec.data.settings.ThemeSettings
import com.valletec.field
import com.valletec.me
import com.valletec.openProfile
import com.valletec.signIn
import com.valletec.stub.host.AppHostRule
import com.valletec.tap
import com.valletec.waitText
import com.valletec.whileBackendDown
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @get:Rule(order = 0)
    val host = AppHostRule()

    // v2: effects resume on the main thread, as on a device (v1 would resume them on OkHttp's thread).
    @get:Rule(order = 1)
    val app = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so the repository is looked up in Koin at each use rather than when the test
     * instance is built, which happens before its rules run.
     */
    private val session get() = GlobalContext.get().get<SessionRepository>()

    @Test
    fun showsPhoneAndSavesSmsSwitch() {
        signIn("+998901115101")
        app.openProfile()
        app.waitText("+998901115101")
        // onNode needs exactly one match, so the SMS switch must be the only toggleable node on
        // the screen.
        val sms = app.onNode(isToggleable())
        // The backend creates new users with SMS notifications on, hence assertIsOn before the
        // click.
        sms.performScrollTo().assertIsOn().performClick()
        app.waitUntil(10_000) { !me().smsNotifications }
        sms.assertIsOff()
    }

    @Test
    fun smsSwitchFlipsBackWhenTheServerCannotBeReached() {
        signIn("+998901115104")
        app.openProfile()
        app.waitText("+998901115104")
        val sms = app.onNode(isToggleable())
        whileBackendDown {
            sms.performScrollTo().assertIsOn().performClick()
            app.waitText("No internet connection")
            sms.assertIsOn()
        }
    }

    @Test
    fun themeChoicePersistsAndLanguageIsAppliedAndSent() {
        signIn("+998901115102", "ru") // the SMS locale, which the language choice replaces
        app.openProfile()
        app.waitText("+998901115102")
        app.tap("Dark")
        app.waitUntil(10_000) { app.onAllNodes(hasText("Dark") and isSelected()).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(ThemeMode.DARK, runBlocking { GlobalContext.get().get<ThemeSettings>().mode.first() })

        app.tap("Oʻzbekcha")
        assertEquals("uz", AppLocales.selected())
        // AppLocales is checked right after the tap, but the backend copy is awaited, since it
        // arrives through a later request.
        app.waitUntil(10_000) { me().locale == "uz" }
        app.onAllNodes(hasText("System") and hasClickAction())[0].performScrollTo().performClick() // language's
        assertNull(AppLocales.selected())
    }

    @Test
    fun deleteAfterConfirmationSignsOutButSoleOwnerIsRefused() {
        signIn("+998901115103")
        app.openProfile()
        app.waitText("+998901115103")
        app.tap("Delete account")
        // Exact-text matching finds the dialog's Delete button, not the Delete account row.
        app.onNode(hasText("Delete") and hasClickAction()).performClick()
        app.waitText("Bean & Leaf")
        // A null session after returning home shows that the deletion signed the user out.
        assertNull(runBlocking { session.get() })

        signIn("+998900000001")
        app.openProfile()
        app.waitText("+998900000001")
        app.tap("Delete account")
        app.onNode(hasText("Delete") and hasClickAction()).performClick()
        // The backend refuses deletion with sole_business_owner when the phone is among the seed's
        // owner phones, which this one must be.
        app.waitText("You can't delete your account while you are the only owner of a business.")
        assertEquals(SessionKind.USER, runBlocking { session.kind() })
    }

    @Test
    fun businessLeadRefusesIncompleteFormLocallyAndSendsValidOne() {
        // Counting from the current size keeps the check to the leads this test adds.
        val leads = AppHostRule.backend.leads().size
        app.openProfile()
        app.tap("Leave a request")
        app.tap("Send request")
        app.waitText("Enter your name")
        app.field("Your name").performTextInput("Aziz")
        app.tap("Send request")
        app.waitText("Enter a valid phone number")
        // The number is typed with spaces, and the backend phone rule allows none, so the app must
        // send the digits joined, as the final check shows.
        app.field("Phone number").performTextInput("+998 90 111 51 99")
        app.field("Business name").performTextInput("Tea House")
        app.tap("Send request")
        app.waitText("Please accept the privacy policy")
        // An unchanged count proves the three refusals above never reached the backend.
        assertEquals(leads, AppHostRule.backend.leads().size)

        // The privacy consent is the only toggleable node on this form.
        app.onNode(isToggleable()).performScrollTo().performClick()
        app.tap("Send request")
        app.waitText("We'll call you at +998901115199 during business hours.")
        assertEquals("+998901115199", AppHostRule.backend.leads().last().phone)
    }
}
