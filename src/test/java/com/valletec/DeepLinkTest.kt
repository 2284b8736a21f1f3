/*
 * Drives MainActivity through deep links under Robolectric, against the stub backend that
 * AppHostRule hosts. It reaches the app's Koin objects through GlobalContext to create orders and
 * to read the link bus. The empty Compose rule starts no activity, so each test launches one
 * itself through launch and hands it links with openLink. It then waits on visible text or toasts.
 * The second test holds the backend's store monitor so that one link's answer stays pending while
 * a newer link arrives, then recreates the activity to check that the launch link is not handled
 * twice.
 */
package com.valletec

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.valletec.data.DeepLinkBus
import com.valletec.data.auth.GuestSession
import com.valletec.data.orders.OrdersApi
import com.valletec.data.orders.dto.CreateOrderRequest
import com.valletec.data.orders.dto.OrderItemRequest
import com.valletec.stub.backend.StubBackend
import com.valletec.stub.host.AppHostRule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class DeepLinkTest {
    /**
     * Order 0 makes AppHostRule the outer rule, so its setup runs before the Compose rule's and
     * its teardown runs after.
     */
    @get:Rule(order = 0)
    val host = AppHostRule()

    // v2: effects resume on the test's main thread, as on a device, not on OkHttp's thread.
    @get:Rule(order = 1)
    val app = createEmptyComposeRule()

    /** MainActivity as the system starts it, with [link] as its VIEW intent's data when given. */
    private fun launch(link: String? = null): ActivityScenario<MainActivity> = ActivityScenario.launch(
        Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java)
            .apply { link?.let { setAction(Intent.ACTION_VIEW).setData(Uri.parse(it)) } },
    )

    // The table link (TERRACE2) is proved in ui/catalog/BrowseTest.
    @Test
    fun unknownCodeFailsAndOrderLinkOpensTheOrder() = launch().use { scenario ->
        scenario.openLink("https://backend.example/r/NO-SUCH-CODE")
        // Calling waitForIdle inside the condition lets pending composition and main-thread work
        // run before each toast check; the wait gives up after 10 seconds.
        app.waitUntil(10_000) { app.waitForIdle(); ShadowToast.getTextOfLatestToast() == "Couldn't open this link" }

        // The order is created straight through the API with a guest session, so its id exists
        // before the link that names it is opened.
        val order = runBlocking {
            GlobalContext.get().get<GuestSession>().ensure()
            GlobalContext.get().get<OrdersApi>().create(
                CreateOrderRequest(
                    businessId = "b-bean",
                    posId = "pos-bean-city",
                    fulfilment = "pickup",
                    paymentMethod = "till",
                    comment = "Sent by link",
                    items = listOf(OrderItemRequest("p-espresso", 1)),
                ),
            )
        }
        scenario.openLink("https://backend.example/app/orders/${order.id}")
        app.waitText("Sent by link")
    }

    @Test
    fun newerLinkWinsOverALinkStillResolvingAndLaunchLinkIsNotReopenedOnRecreate() = launch("https://backend.example/r/BEAN").use { scenario ->
        app.waitText("Espresso") // on Bean & Leaf's menu, the launch link's business

        // The codes of stubs/stub-seed.json. HALL comes while the backend still holds the earlier BEAN's
        // answer (its store kept locked): that link gives way without a failure toast.
        val store = StubBackend::class.java.getDeclaredField("store").apply { isAccessible = true }
            .get(AppHostRule.backend)
        // Both links go out inside the block, so the earlier one is still unanswered when the
        // later one arrives; answers come only once the block ends.
        synchronized(store) {
            scenario.openLink("https://backend.example/r/BEAN")
            app.waitForIdle()
            scenario.openLink("https://backend.example/r/HALL")
            app.waitForIdle()
        }
        app.waitText("Lamb shashlik") // on Chaikhana's hall menu only
        // A null latest toast means no toast was shown at all, so the superseded BEAN link ended
        // without a failure message.
        assertNull(ShadowToast.getTextOfLatestToast())

        // Recreated (rotation, language): the launch link is not opened again, the hall menu stays.
        scenario.recreate()
        // The hall menu is checked only after the bus's uri is null, so a launch link handled
        // again after recreation would already have replaced it with Bean & Leaf's menu.
        app.waitUntil(10_000) { GlobalContext.get().get<DeepLinkBus>().uri.value == null }
        app.waitText("Lamb shashlik")
    }
}
