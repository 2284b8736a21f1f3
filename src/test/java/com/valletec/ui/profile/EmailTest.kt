/*
 * Checks email verification from Profile for a signed-in user: a malformed address is refused, a
 * sent code is read from the stub backend's mailbox, a wrong code is refused and the right one
 * verifies the address. Entering a second address when one is already verified asks for
 * confirmation first, and cancelling sends no email.
 */
package com.valletec.ui.profile

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.valletec.MainActivity
import com.valletec.field
import com.valletec.openProfile
import com.valletec.signIn
import com.valletec.stub.host.AppHostRule
import com.valletec.tap
import com.valletec.waitText
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EmailTest {
    @get:Rule(order = 0)
    val host = AppHostRule()

    @get:Rule(order = 1)
    val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun codeConfirmsAddressAfterWrongCodeAndVerifiedAddressAsksBeforeReplacing() {
        signIn("+998901115107")
        app.openProfile()
        app.waitText("+998901115107")
        app.tap("Email")
        app.field("Email").performTextInput("tprof")
        app.tap("Send code")
        app.waitText("Enter a valid email address")
        app.field("Email").performTextReplacement("tprof@example.com")
        app.tap("Send code")
        app.waitText("Enter the code from the email")
        app.onNodeWithText("Enter a valid email address").assertDoesNotExist() // the refused address's error is gone
        val code = AppHostRule.backend.lastEmail("tprof@example.com")!!
        val codeField = app.onNode(hasSetTextAction())
        // Chooses a code that surely differs from the real one: 111111 when the real one is
        // 000000, else 000000.
        codeField.performTextInput(if (code == "000000") "111111" else "000000")
        app.waitText("Wrong code")
        app.onNodeWithText("Enter the code from the email").assertExists()
        // Replacing the text with the real code verifies it with no further button press.
        codeField.performTextReplacement(code)
        app.waitText("Verified") // back on Profile
        app.onNodeWithText("tprof@example.com").assertExists()

        app.tap("Email")
        app.field("Email").performTextReplacement("other@example.com")
        app.tap("Send code")
        app.waitText("Replace email?")
        app.onNodeWithText("Cancel").performClick()
        // A null lastEmail shows that no code went to the new address after Cancel.
        assertNull(AppHostRule.backend.lastEmail("other@example.com"))
    }
}
