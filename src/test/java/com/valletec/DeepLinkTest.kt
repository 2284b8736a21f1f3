package com.valletec

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.test.platform.app.InstrumentationRegistry
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.valletec.data.auth.GuestSession
import com.valletec.data.orders.OrdersApi
import com.valletec.data.orders.dto.CreateOrderRequest
import com.valletec.data.orders.dto.OrderItemRequest
import com.valletec.stub.backend.StubBackend
import com.valletec.stub.host.AppHostRule
import com.valletec.ui.scan.QrFrameDecoder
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
    @get:Rule(order = 0)
    val host = AppHostRule()

    // v2: effects resume on the test's main thread, as on a device, not on OkHttp's thread.
    @get:Rule(order = 1)
    val app = createAndroidComposeRule<MainActivity>()

    private fun open(url: String) =
        app.activityRule.scenario.onActivity {
            val launch = it.intent
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            // MainActivity keeps the link as its intent; ActivityScenario finds its activity by the launch one.
            it.intent = launch
        }

    // The table link (TERRACE2) is proved in ui/catalog/BrowseTest.
    @Test
    fun unknownCodeFailsAndOrderLinkOpensTheOrder() {
        open("https://backend.example/r/NO-SUCH-CODE")
        app.waitUntil(10_000) { app.waitForIdle(); ShadowToast.getTextOfLatestToast() == "Couldn't open this link" }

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
        open("https://backend.example/app/orders/${order.id}")
        app.waitText("Sent by link")
    }

    @Test
    fun scannedCodeIsRoutedAndWinsOverALinkStillResolving() {
        // A 200x200 camera frame with padded rows holding a QR of "HALL"; a blank frame reads as no code.
        val stride = 216
        val qr = QRCodeWriter().encode("HALL", BarcodeFormat.QR_CODE, 200, 200)
        val frame = ByteArray(stride * 200) { i -> if (i % stride < 200 && qr.get(i % stride, i / stride)) 0 else -1 }
        assertNull(QrFrameDecoder.decode(ByteArray(stride * 200) { -1 }, 200, 200, stride))
        val code = QrFrameDecoder.decode(frame, 200, 200, stride)

        // The scanner hands its text to resolveAndRoute, as a /r/ link does (no camera runs here). It comes
        // while the backend still holds an earlier link's answer (its store kept locked): that link gives way
        // without a failure toast.
        val store = StubBackend::class.java.getDeclaredField("store").apply { isAccessible = true }
            .get(AppHostRule.backend)
        synchronized(store) {
            open("https://backend.example/r/BEAN")
            app.waitForIdle()
            open("https://backend.example/r/$code")
            app.waitForIdle()
        }
        app.waitText("Lamb shashlik") // on Chaikhana's hall menu only
        assertNull(ShadowToast.getTextOfLatestToast())
    }
}
