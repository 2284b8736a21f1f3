/*
 * Shared helpers for the Robolectric UI tests. They sign in and read the profile through the app's
 * own Koin-provided APIs, and give Compose-rule shortcuts for tapping, finding fields and opening
 * Profile. They also deliver deep links to a running activity, wait for text, and take the stub
 * backend down for a block. All of them rely on AppHostRule's backend and the Koin context being
 * set up, so they are called from tests that hold that rule.
 */
package com.valletec

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.platform.app.InstrumentationRegistry
import com.valletec.data.SessionKind
import com.valletec.data.SessionRepository
import com.valletec.data.auth.AuthApi
import com.valletec.data.auth.dto.OtpRequest
import com.valletec.data.auth.dto.OtpVerifyRequest
import com.valletec.data.me.MeApi
import com.valletec.data.me.dto.Me
import com.valletec.stub.backend.StubBackend
import com.valletec.stub.host.AppHostRule
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext

/** Signs [phone] in through the backend's OTP (SMS in [locale]) and stores the token as the app's USER session. */
internal fun signIn(phone: String, locale: String = "en") = runBlocking {
    val auth = GlobalContext.get().get<AuthApi>()
    auth.requestOtp(OtpRequest(phone, locale))
    // lastSms reads the code the stub backend recorded for this phone; the two !! make the call
    // fail at once if no code was sent or the verify response had no body.
    val token = auth.verifyOtp(OtpVerifyRequest(phone, AppHostRule.backend.lastSms(phone)!!)).body()!!.token
    GlobalContext.get().get<SessionRepository>().save(token, SessionKind.USER)
}

/** The backend's profile of the signed-in user (GET api/me with the session's token). */
internal fun me(): Me = runBlocking { GlobalContext.get().get<MeApi>().get() }

/**
 * performScrollTo brings the single clickable node with this text into view first, so a tap also
 * works on items below the fold; more than one match fails.
 */
internal fun ComposeTestRule.tap(text: String) = onNode(hasText(text) and hasClickAction()).performScrollTo().performClick()

internal fun ComposeTestRule.field(label: String) = onNode(hasSetTextAction() and hasText(label))

internal fun ComposeTestRule.openProfile() = onNode(hasText("Profile") and isSelectable()).performClick()

/**
 * Delivers [url] to the running activity as the system does. ActivityScenario follows the activity by its launch
 * intent (and would wait forever to close it), so that one is put back afterwards.
 */
internal fun ActivityScenario<MainActivity>.openLink(url: String) = onActivity {
    val launch = it.intent
    InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    it.intent = launch
}

/** Waits for a node with [text], e.g. an answer of the backend. */
internal fun ComposeTestRule.waitText(text: String) =
    waitUntil(10_000) { onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

/** Runs [block] while the backend is down; it comes back, empty, on the same port afterwards. */
internal fun whileBackendDown(block: () -> Unit) {
    // The stopped server is kept for its port; finally restarts the backend even when block
    // throws, so later steps still find a server.
    val down = AppHostRule.backend.also { it.stop() }
    try {
        block()
    } finally {
        // The next test's AppHostRule replaces this one with its own server.
        val fresh = StubBackend.start(down.port)
        // The new server's stop is stored as an AutoCloseable under the AppHostRule.RUNNING
        // system-property key, so whatever reads that key can stop this server.
        System.getProperties()[AppHostRule.RUNNING] = AutoCloseable { fresh.stop() }
    }
}
