/*
 * Drives the Personal data screen of MainActivity under Robolectric and checks what reached the
 * backend that the host rule runs. Each test signs in with its own phone number through
 * openPersonal, then reads state back outside the UI: me() for the profile and dates() for saved
 * dates. Dialog saves go through dialogSave, so those reads run only after the dialog has closed.
 */
package com.valletec.ui.profile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.valletec.MainActivity
import com.valletec.data.me.MeApi
import com.valletec.field
import com.valletec.me
import com.valletec.openProfile
import com.valletec.signIn
import com.valletec.stub.host.AppHostRule
import com.valletec.tap
import com.valletec.waitText
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PersonalTest {
    /**
     * Order 0 makes the host rule the outer one, so its backend is up before the compose rule
     * launches MainActivity and stays up until the activity is gone.
     */
    @get:Rule(order = 0)
    val host = AppHostRule()

    @get:Rule(order = 1)
    val app = createAndroidComposeRule<MainActivity>()

    private fun openPersonal(phone: String) {
        signIn(phone)
        app.openProfile()
        // Waiting for the phone number shows Profile has loaded for this user before the Personal
        // data row is tapped.
        app.waitText(phone)
        app.tap("Personal data")
    }

    /**
     * Blocks the test thread on the app's own MeApi, taken from the running Koin graph, to list
     * the dates the backend holds.
     */
    private fun dates() = runBlocking { GlobalContext.get().get<MeApi>().dates() }

    private fun dialogSave() {
        // The dialog-ancestor condition picks the dialog's Save rather than the screen's own Save
        // button.
        app.onNode(hasText("Save") and hasAnyAncestor(isDialog())).performClick()
        // Waits up to 10 s for every dialog to close, so the backend reads that follow see the
        // finished save.
        app.waitUntil(10_000) { app.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun saveSendsTrimmedFormAndShowsServerRefusal() {
        openPersonal("+998901115108")
        app.field("Name").performTextInput("  Alisher  ")
        // The backend's Telegram rule wants a letter followed by 4 to 31 letters, digits or
        // underscores, so a two-letter name gets this save refused.
        app.field("Telegram").performTextInput("ab")
        app.tap("Save")
        app.waitText("Invalid Telegram username")
        app.field("Telegram").performTextReplacement("@alisher_t")
        // This exact-text match passes only if the field holds the name without its leading @.
        app.onNode(hasSetTextAction() and hasText("alisher_t")).assertExists()
        app.tap("Save")
        app.waitText("Alisher") // back on Profile, under Personal data
        assertEquals("Alisher" to "alisher_t", me().let { it.displayName to it.telegramUsername })
    }

    @Test
    fun photoFromContentUriIsUploadedAndRemoved() {
        val uri = Uri.parse("content://media.test/photo/1")
        // A real JPEG of 40 by 30 pixels, because the backend's setPhoto checks the leading bytes
        // of the upload.
        val jpeg = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(app.activity.contentResolver).registerInputStreamSupplier(uri) { jpeg.toByteArray().inputStream() }
        openPersonal("+998901115105")
        app.tap("Change photo")
        // Robolectric records the picker that Change photo launched, and the result handed back
        // carries the content URI as a picker returning RESULT_OK would.
        val pick = shadowOf(app.activity).nextStartedActivityForResult
        shadowOf(app.activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        app.waitText("Remove photo")
        assertNotNull(me().photoUrl)
        app.tap("Remove photo")
        app.waitUntil(10_000) { app.onAllNodes(hasText("Remove photo")).fetchSemanticsNodes().isEmpty() }
        assertNull(me().photoUrl)
    }

    @Test
    fun dateIsAddedEditedAndDeleted() {
        openPersonal("+998901115106")
        app.waitText("No dates yet")
        app.tap("Add date")
        app.field("Title").performTextInput("Anniversary")
        app.onNode(hasText("Pick a date")).performClick()
        val day = LocalDate.now().withDayOfMonth(10)
        // The day cell is found by its full date in US English month-name form; substring matching
        // tolerates other words in its text, and hasClickAction drops non-clickable nodes with the
        // same text.
        app.onNode(hasText(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US).format(day), substring = true) and hasClickAction()).performClick()
        app.onNode(hasText("OK")).performClick()
        dialogSave()
        // LocalDate.toString gives the ISO year-month-day form, so the app must send the picked
        // day in that form.
        assertEquals(listOf("Anniversary" to day.toString()), dates().map { it.title to it.date })

        app.tap("Anniversary")
        app.field("Title").performTextReplacement("Wedding")
        dialogSave()
        app.onNodeWithText("Wedding").assertExists()
        assertEquals(listOf("Wedding"), dates().map { it.title })

        app.onNode(hasContentDescription("Delete")).performClick()
        app.waitText("No dates yet")
        assertEquals(emptyList<Any>(), dates())
    }
}
