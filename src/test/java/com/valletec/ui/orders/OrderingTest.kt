/*
 * Runs checkout and order follow-up against the stub backend: pay-at-till orders, the order poller
 * and its notification, the Completed tab, online payment in a Custom Tab, cancelling with
 * confirmation, and a preview refused after the account is deleted. Tests move orders through
 * seller statuses with backend.advance and read them back through OrdersApi from Koin, since the
 * screen shows only part of an order. pollUntil makes the app's poller run by taking the activity
 * to the background and back, then watches ClientOrderEventSource's orders flow for the wanted
 * status. Notifications are allowed before each test, so the poller can post one.
 */
package com.valletec.ui.orders

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import com.valletec.MainActivity
import com.valletec.data.SessionKind
import com.valletec.data.SessionRepository
import com.valletec.data.cart.CartRepository
import com.valletec.data.me.MeApi
import com.valletec.data.orders.OrdersApi
import com.valletec.data.orders.dto.OrderListItem
import com.valletec.notify.ClientOrderEventSource
import com.valletec.signIn
import com.valletec.stub.host.AppHostRule
import com.valletec.waitText
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class OrderingTest {
    @get:Rule(order = 0)
    val host = AppHostRule()

    @get:Rule(order = 1)
    val app = createAndroidComposeRule<MainActivity>()

    /**
     * Getters, so each use reads the current Koin context and backend, not ones captured when the
     * test instance was built.
     */
    private val koin get() = GlobalContext.get()
    private val backend get() = AppHostRule.backend

    @Before
    fun allowNotifications() = shadowOf(app.activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

    /** [tab] → Bean & Leaf; Espresso + Cappuccino into the cart; the cart shows the previewed total. */
    private fun fillCart(tab: String = "Home") {
        app.onNode(hasText(tab) and isSelectable()).performClick()
        app.waitText("Bean & Leaf")
        app.onNodeWithText("Bean & Leaf").performClick()
        app.waitText("Cappuccino")
        app.onAllNodesWithContentDescription("Add one")[0].performClick()
        app.onAllNodesWithContentDescription("Add one")[1].performClick()
        app.onNodeWithContentDescription("Cart").performClick()
        // Waiting for the priced button also waits out the preview request, so callers can press
        // it at once.
        app.waitText("Place order · 40 000 so'm")
    }

    private fun placeAtTill(tab: String): OrderListItem {
        fillCart(tab)
        app.onNodeWithText("Place order · 40 000 so'm").performClick()
        app.waitText("Order sent")
        // Returns the list's first entry in the backend's order; only the first call's result is
        // used below, when a single order exists.
        return runBlocking { koin.get<OrdersApi>().list() }.first()
    }

    /**
     * The app goes to the background and back, which starts a fresh polling round at once; again until that
     * round reports [status] for order [id] (a quick hide/show can be conflated before the poller sees it).
     */
    private fun pollUntil(id: String, status: String) = app.waitUntil(10_000) {
        // CREATED then RESUMED is a trip to the background and back; the second of idling lets the
        // lifecycle work run in between.
        app.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        app.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        runBlocking {
            // Each round waits at most 1 s for the flow to report the status; a timeout gives
            // null, and the outer waitUntil repeats the round for up to 10 s.
            withTimeoutOrNull(1_000) {
                // r is a Result: a failed poll gives null from getOrNull, which is not true, so
                // the round keeps waiting.
                koin.get<ClientOrderEventSource>().orders.first { r -> r.getOrNull()?.any { it.id == id && it.status == status } == true }
            }
        } != null
    }

    @Test
    fun payAtTillPlacesTheOrder_andTheSellersStepsReachANotificationAndTheDoneTab() {
        fillCart()
        app.onNodeWithText("Subtotal").assertExists()
        app.onNodeWithText("Total").assertExists()
        app.onNodeWithText("Place order · 40 000 so'm").performClick()
        app.waitText("Order sent")
        app.onNodeWithText("1× Cappuccino").assertExists()
        assertTrue(koin.get<CartRepository>().state.value.isEmpty)
        // single fails unless the backend holds exactly this one order.
        val order = runBlocking { koin.get<OrdersApi>().list() }.single()

        app.onNode(hasText("Orders") and isSelectable()).performClick()
        app.waitText("Order #${order.number}")

        // The poller learns the order, then sees the seller accept it and posts a notification.
        pollUntil(order.id, "new")
        backend.advance(order.id, "accepted")
        pollUntil(order.id, "accepted")
        val notifications = shadowOf(app.activity.getSystemService(NotificationManager::class.java))
        app.waitUntil(10_000) { notifications.allNotifications.isNotEmpty() }
        // single means exactly one notification was posted, for the accepted step.
        val shown = notifications.allNotifications.single().extras
        assertEquals("Order #${order.number}", shown.getString(Notification.EXTRA_TITLE))
        assertEquals("Accepted", shown.getCharSequence(Notification.EXTRA_TEXT).toString())

        // Three more steps end at paid; after Refresh the order has left the active list and is
        // found under Completed.
        listOf("in_progress", "ready", "paid").forEach { backend.advance(order.id, it) }
        app.onNodeWithContentDescription("Refresh").performClick()
        app.waitText("No active orders")
        app.onNodeWithText("Completed").performClick()
        app.waitText("Order #${order.number}")
    }

    @Test
    fun onlineCheckoutOpensThePaymentPageInACustomTab_andShowsAcceptedOncePaid() {
        fillCart()
        app.onNodeWithText("Online").performClick()
        app.waitText("Pay 40 000 so'm")
        app.onNodeWithText("Pay 40 000 so'm").performClick()
        var tab: Intent? = null
        // nextStartedActivity stays null until the app starts an activity, so the loop polls for
        // the Custom Tab intent and keeps it in tab.
        app.waitUntil(10_000) { tab = shadowOf(app.activity).nextStartedActivity; tab != null }
        // The full order from get(id) carries the payment whose id forms the page's address;
        // payment!! fails if none was created.
        val order = runBlocking { koin.get<OrdersApi>().list().single().let { koin.get<OrdersApi>().get(it.id) } }
        assertEquals("${backend.baseUrl}stub/pay/${order.payment!!.id}", tab!!.dataString)
        // CustomTabsIntent always puts EXTRA_SESSION, even without a session, so its presence
        // shows the intent was built as a Custom Tab.
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION))

        app.waitText("Check payment")
        URL(tab.dataString).readText() // the payment provider's page takes the payment
        // Check payment asks the backend again, which now finds the order paid and accepted.
        app.onNodeWithText("Check payment").performClick()
        app.waitText("Order accepted")
    }

    @Test
    fun cancelAsksFirst_andAnOrderTheSellerAcceptedMeanwhileIsNotCancellable() {
        val accepted = placeAtTill("Home")
        // The seller accepts after the order page is shown, so the app still offers Cancel order;
        // the backend refuses the cancel and the page moves to accepted.
        backend.advance(accepted.id, "accepted")
        app.onNodeWithText("Cancel order").performClick()
        // The dialog's confirm button has the same text as the page's button, so
        // hasAnyAncestor(isDialog()) picks the one in the dialog.
        app.onNode(hasText("Cancel order") and hasAnyAncestor(isDialog())).performClick()
        app.waitText("This order can no longer be cancelled")
        app.waitText("Order accepted")

        placeAtTill("Catalog") // the Home tab would restore its stack, this order's page
        app.onNodeWithText("Cancel order").performClick()
        // The confirmation dialog appears before any cancel is sent.
        app.onNodeWithText("Cancel the order?").assertExists()
        app.onNode(hasText("Cancel order") and hasAnyAncestor(isDialog())).performClick()
        app.waitText("Order cancelled")
    }

    @Test
    fun previewRefusedForAnAccountDeletedElsewhere_showsTheError_andRetryGoesOnAsGuest() {
        val phone = "+998908113001"
        signIn(phone)
        fillCart()
        // The account is deleted through the API with the user's token, outside the app, while the
        // cart screen stays open.
        runBlocking { koin.get<MeApi>().delete() }
        // Adding a third item makes the app ask for a new preview, which the backend refuses for
        // the deleted account.
        app.onAllNodesWithContentDescription("Add one")[0].performClick()
        app.waitText("This account has been deleted")
        // The exact text match shows the button stays but without a total, since no price is
        // known.
        app.onNodeWithText("Place order").assertExists()

        app.onNodeWithText("Retry").performClick()
        // Worked: one more of the first item raises the total from 40 000 to 55 000; the kind
        // check confirms that this preview after Retry ran as a guest.
        app.waitText("Place order · 55 000 so'm")
        assertEquals(SessionKind.GUEST, runBlocking { koin.get<SessionRepository>().kind() })
    }
}
