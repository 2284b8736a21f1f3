/*
 * Covers browsing: Home to Catalog with a failed load and a retry, search, a table link opening
 * its POS menu and cart, switching POS, and two overlapping menu loads. The tall-screen qualifier
 * keeps all items composed, so assertAbsent means the item is really not there. CartRepository and
 * BusinessViewModel are read from Koin to check state the screen does not show.
 */
package com.valletec.ui.catalog

import android.os.Looper
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.valletec.MainActivity
import com.valletec.data.cart.CartRepository
import com.valletec.openLink
import com.valletec.stub.host.AppHostRule
import com.valletec.waitText
import com.valletec.whileBackendDown
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A tall screen, so every tile and menu item is composed (and an absent one is really absent). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class BrowseTest {
    @get:Rule(order = 0)
    val host = AppHostRule()

    // v2: effects resume on the main thread, as on a device (v1 would resume them on OkHttp's thread).
    @get:Rule(order = 1)
    val app = createAndroidComposeRule<MainActivity>()

    /**
     * Counts matching nodes in the whole tree, displayed or not; zero proves absence only because
     * the tall screen composes every item.
     */
    private fun assertAbsent(text: String) = assertEquals(0, app.onAllNodes(hasText(text)).fetchSemanticsNodes().size)

    @Test
    fun homeSeeAllOpensCatalogWhichRetriesAFailedLoadAndSearches() {
        app.waitText("Chaikhana Registan")
        app.onNodeWithText("Bean & Leaf").assertExists()

        // The backend goes down before the Catalog loads; it comes back on the same port (one server per JVM).
        whileBackendDown {
            app.onNodeWithText("See all").performClick()
            app.onNode(hasText("Catalog") and isSelectable()).assertIsSelected()
            app.waitText("No internet connection")
        }
        app.onNodeWithText("Try again").performClick()
        app.waitText("Mini Market 24")

        // Search matches name or description; no match shows nothing-found.
        app.onNode(hasSetTextAction()).performTextInput("plov")
        app.onNodeWithText("Chaikhana Registan").assertExists()
        assertAbsent("Bean & Leaf")
        app.onNode(hasSetTextAction()).performTextReplacement("sushi")
        app.onNodeWithText("Nothing found").assertExists()
    }

    @Test
    fun tableLinkOpensItsPosMenuAndFillsTheCartForThatTable() {
        app.waitText("Bean & Leaf")
        // The link arrives only after Home has loaded, delivered to the running activity rather
        // than at launch.
        app.activityRule.scenario.openLink("https://backend.example/r/TERRACE2")
        app.waitText("Lagman")
        val cart = GlobalContext.get().get<CartRepository>()
        // Picks the Add one button that shares a parent with the item's name, so the tap lands on
        // that row; two taps give a quantity of 2.
        fun add(name: String) = app.onNode(hasContentDescription("Add one") and hasAnySibling(hasText(name))).performClick()
        add("Lagman")
        add("Lagman")
        cart.state.value.run {
            // The link fills business, POS and table in the cart together.
            assertEquals(listOf("b-chaikhana", "pos-chaikhana-terrace", "t-terrace-2"), listOf(businessId, posId, tableId))
            assertEquals(listOf("p-lagman" to 2), items.map { it.productId to it.quantity })
        }

        // Another POS: its menu without the unavailable item; the table stays with the linked POS.
        app.onNodeWithText("Main hall").performClick()
        app.waitText("Lamb shashlik")
        app.onNodeWithText("Green tea").assertExists()
        assertAbsent("Pumpkin samsa")
        add("Lamb shashlik")
        cart.state.value.run {
            assertEquals(listOf("pos-chaikhana-hall", null), listOf(posId, tableId))
            assertEquals(listOf("p-shashlik" to 1), items.map { it.productId to it.quantity })
        }
    }

    @Test
    fun switchingPosWhileTheFirstMenuAnswerWaitsLeavesTheSecondMenuAndNoError() {
        app.waitText("Bean & Leaf")
        val viewModel = GlobalContext.get().get<BusinessViewModel>()
        // Calling the view model directly starts two overlapping menu loads that the screen alone
        // could not time.
        viewModel.loadMenu("pos-chaikhana-hall")
        Thread.sleep(1_000) // the hall's answer arrives and waits for the main thread
        // The terrace load starts while the hall's result is still queued on the main looper, so
        // both continuations run in the idle below; the assertions check that the terrace's result
        // is the one that stays.
        viewModel.loadMenu("pos-chaikhana-terrace")
        // The view model resumes on the main looper, which the rule's wait does not run here: it is idled by hand.
        app.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); viewModel.state.value.menu.isNotEmpty() }
        viewModel.state.value.run {
            // These three names are the terrace's menu, and a null menuError shows that the
            // superseded hall load left no error behind.
            assertEquals(listOf("Samarkand plov", "Lagman", "Green tea"), menu.map { it.name })
            assertNull(menuError)
        }
    }
}
