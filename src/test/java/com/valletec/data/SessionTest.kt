/*
 * Checks how the app's session layer handles tokens: a guest token minted for a cart preview, the
 * Bearer and Accept-Language headers on each request, renewal of a stale guest token, clearing of
 * an expired user session, and sign-out. The tests seed the session and cart through
 * GlobalContext's Koin objects, then launch MainActivity with ActivityScenario, since the empty
 * Compose rule starts none. send makes requests through a copy of the app's OkHttpClient and
 * records every attempt's headers, so a retry after a 401 shows up as a second entry.
 */
package com.valletec.data

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.valletec.BuildConfig
import com.valletec.MainActivity
import com.valletec.data.cart.CartRepository
import com.valletec.data.catalog.CatalogApi
import com.valletec.data.me.AppLocales
import com.valletec.data.menu.MenuApi
import com.valletec.signIn
import com.valletec.stub.host.AppHostRule
import com.valletec.waitText
import java.util.Collections
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    @get:Rule(order = 0)
    val host = AppHostRule()

    @get:Rule(order = 1)
    val app = createEmptyComposeRule()

    /**
     * Each read looks the object up in the current Koin context; a stored value would be taken
     * when the test instance is built, before the rules run.
     */
    private val session get() = GlobalContext.get().get<SessionRepository>()
    private val cart get() = GlobalContext.get().get<CartRepository>()

    /** One plov from the terrace (10 % service charge) in the app's cart. */
    private fun fillTerraceCart() = runBlocking {
        val koin = GlobalContext.get()
        val biz = koin.get<CatalogApi>().get("b-chaikhana")
        val pos = biz.poses.first { it.id == "pos-chaikhana-terrace" }
        // The business comes from the catalog API and the product from that POS's menu; first
        // throws if the seed lacks that POS or product.
        cart.add(biz, pos, koin.get<MenuApi>().menu(pos.id).first { it.productId == "p-plov" })
    }

    /** GET [path] through the app's own OkHttpClient: the status and each attempt's (Authorization, Accept-Language). */
    private fun send(path: String): Pair<Int, List<Pair<String?, String?>>> {
        val sent = Collections.synchronizedList(ArrayList<Pair<String?, String?>>())
        // newBuilder keeps the app client's interceptors and settings, so the recorded headers are
        // the ones the app itself sends; only the event listener is added.
        val client = GlobalContext.get().get<OkHttpClient>().newBuilder().eventListener(object : EventListener() {
            override fun requestHeadersEnd(call: Call, request: Request) {
                // requestHeadersEnd fires once per attempt, so a request retried after a 401 adds
                // two pairs.
                sent += request.header("Authorization") to request.header("Accept-Language")
            }
        }).build()
        val code = client.newCall(Request.Builder().url(BuildConfig.BASE_URL + path).build()).execute().use { it.code }
        // The list is copied before returning, so nothing added later changes what the test
        // compares.
        return code to sent.toList()
    }

    @Test
    @Config(qualifiers = "w400dp-h1600dp")
    fun cartPreviewMintsGuestTokenSentAsBearerWithAppLanguage() {
        fillTerraceCart()
        ActivityScenario.launch(MainActivity::class.java).use {
            app.onNode(hasText("Catalog") and isSelectable()).performClick()
            app.onNode(hasContentDescription("Cart") and hasClickAction()).performClick()
            // PriceBreakdown of the backend's preview: the percent charge with its rate, the customer total.
            app.waitText("Service 10%")
            // Worked: 4 500 is 10 % of a 45 000 subtotal, and 49 500 = 45 000 + 4 500.
            app.onNode(hasText("4 500 so'm")).assertExists()
            app.onNode(hasText("49 500 so'm")).assertExists()

            val token = runBlocking { session.get() }!!
            assertEquals(SessionKind.GUEST, runBlocking { session.kind() })
            // A single pair means the request went out once, with the guest token and English as
            // the language.
            assertEquals(200 to listOf("Bearer $token" to "en"), send("api/orders"))
            // Switching the app language changes only the Accept-Language of the next request,
            // while the token stays; apply(null) at the end undoes the switch.
            AppLocales.apply("uz")
            assertEquals(200 to listOf("Bearer $token" to "uz"), send("api/orders"))
            AppLocales.apply(null)
        }
    }

    @Test
    fun guest401RenewsRetriesWithNewTokenAndFlagsRenewal() {
        // A token the backend does not know, saved as GUEST, makes the first attempt answer 401.
        runBlocking { session.save("stale-guest", SessionKind.GUEST) }
        val (code, sent) = send("api/orders")
        val fresh = runBlocking { session.get() }
        assertEquals(200, code)
        // Two attempts: first the stale token, then the renewed one now held by the session.
        assertEquals(listOf("Bearer stale-guest", "Bearer $fresh"), sent.map { it.first })
        assertTrue(runBlocking { session.guestRenewedFlow.first() })
    }

    @Test
    fun user401ClearsSessionAndTellsTheUser() {
        ActivityScenario.launch(MainActivity::class.java).use {
            app.waitText("Bean & Leaf")
            // The stale user token is saved only after the home list has loaded, so the Profile
            // request is the first to send it.
            runBlocking { session.save("stale-user", SessionKind.USER) }
            app.onNode(hasText("Profile") and isSelectable()).performClick()
            app.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "Your session has expired. Please sign in again." }
            assertNull(runBlocking { session.get() })
            app.waitText("Sign in")
        }
    }

    @Test
    fun signOutEmptiesSessionAndCart() {
        val phone = "+998901811101"
        signIn(phone)
        fillTerraceCart()
        ActivityScenario.launch(MainActivity::class.java).use {
            app.onNode(hasText("Profile") and isSelectable()).performClick()
            app.waitText(phone)
            app.onNode(hasText("Sign out") and hasClickAction()).performClick()
            app.waitText("Sign in")
            assertNull(runBlocking { session.get() })
            // One Sign out tap empties both the session token and the cart.
            assertTrue(cart.state.value.isEmpty)
        }
    }
}
