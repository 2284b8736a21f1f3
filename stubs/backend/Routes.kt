// Stand-in for the app's backend server (no such server can be had here): the endpoint table.
package com.valletec.stub.backend

import com.valletec.data.auth.dto.GuestSessionRequest
import com.valletec.data.auth.dto.GuestSessionResponse
import com.valletec.data.auth.dto.OtpRequest
import com.valletec.data.auth.dto.OtpVerifyRequest
import com.valletec.data.auth.dto.OtpVerifyResponse
import com.valletec.data.catalog.dto.BusinessDetail
import com.valletec.data.catalog.dto.BusinessSummary
import com.valletec.data.leads.dto.BusinessLeadRequest
import com.valletec.data.me.dto.ConfirmEmailRequest
import com.valletec.data.me.dto.Me
import com.valletec.data.me.dto.MyQr
import com.valletec.data.me.dto.PersonalRequest
import com.valletec.data.me.dto.SetEmailRequest
import com.valletec.data.me.dto.UpdateMeRequest
import com.valletec.data.me.dto.UserDate
import com.valletec.data.me.dto.UserDateRequest
import com.valletec.data.menu.dto.MenuItem
import com.valletec.data.orders.dto.CreateOrderRequest
import com.valletec.data.orders.dto.Order
import com.valletec.data.orders.dto.OrderListItem
import com.valletec.data.orders.dto.OrderPreview
import com.valletec.data.orders.dto.PaymentSession
import com.valletec.data.resolve.dto.ResolveResult
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer

/** Body of the seller endpoint `POST stub/orders/{id}/status`. */
@Serializable
internal class StatusChange(val status: String, val reason: String? = null)

internal class Route(val method: String, pattern: String, val handle: (Call) -> Reply) {
    private val parts = pattern.split('/')

    /** The `{…}` segments of [segments] if they fit this route's pattern, else null. */
    fun match(segments: List<String>): List<String>? {
        if (segments.size != parts.size) return null
        val params = ArrayList<String>()
        for (i in parts.indices) {
            if (parts[i].startsWith("{")) params += segments[i] else if (parts[i] != segments[i]) return null
        }
        return params
    }
}

private val PNG_CACHE = HashMap<String, ByteArray>()

internal fun routes(store: Store): List<Route> {
    val list = ArrayList<Route>()
    fun open(method: String, pattern: String, h: (Call) -> Reply) { list += Route(method, pattern, h) }
    fun auth(method: String, pattern: String, h: (Call, User) -> Reply) {
        list += Route(method, pattern) { c -> h(c, store.caller(c.bearer)) }
    }
    val me = Me.serializer()
    val dates = ListSerializer(UserDate.serializer())

    // Auth
    open("POST", "api/auth/guest") { c -> ok(GuestSessionResponse.serializer(), store.guest(c.decodeBody(GuestSessionRequest.serializer()))) }
    open("POST", "api/auth/otp/request") { c -> store.requestOtp(c.decodeBody(OtpRequest.serializer())); noContent() }
    open("POST", "api/auth/otp/verify") { c -> ok(OtpVerifyResponse.serializer(), store.verifyOtp(c.decodeBody(OtpVerifyRequest.serializer()))) }

    // Catalog, menus, codes: public, so the first screens work before any session exists.
    open("GET", "api/catalog") { ok(ListSerializer(BusinessSummary.serializer()), store.catalog()) }
    open("GET", "api/catalog/{id}") { c -> ok(BusinessDetail.serializer(), store.business(c.params[0])) }
    open("GET", "api/pos/{posId}/menu") { c -> ok(ListSerializer(MenuItem.serializer()), store.menu(c.params[0])) }
    open("GET", "api/r/{code}") { c -> ok(ResolveResult.serializer(), store.resolve(c.params[0])) }

    // Orders
    auth("GET", "api/orders") { _, u -> ok(ListSerializer(OrderListItem.serializer()), store.list(u)) }
    auth("POST", "api/orders/preview") { c, u -> ok(OrderPreview.serializer(), store.preview(c.decodeBody(CreateOrderRequest.serializer()), u)) }
    auth("POST", "api/orders") { c, u -> ok(Order.serializer(), store.create(c.decodeBody(CreateOrderRequest.serializer()), u), 201) }
    auth("GET", "api/orders/{id}") { c, u -> ok(Order.serializer(), store.order(c.params[0], u)) }
    auth("POST", "api/orders/{id}/payment") { c, u -> ok(PaymentSession.serializer(), store.startPayment(c.params[0], u)) }
    auth("POST", "api/orders/{id}/cancel") { c, u -> ok(Order.serializer(), store.cancel(c.params[0], u)) }

    // Profile
    auth("GET", "api/me") { _, u -> ok(me, store.me(u)) }
    auth("PATCH", "api/me") { c, u -> ok(me, store.updateMe(u, c.decodeBody(UpdateMeRequest.serializer()))) }
    auth("DELETE", "api/me") { _, u -> store.deleteMe(u); noContent() }
    auth("PUT", "api/me/photo") { c, u -> ok(me, store.setPhoto(u, c.part("photo"))) }
    auth("DELETE", "api/me/photo") { _, u -> ok(me, store.deletePhoto(u)) }
    auth("PUT", "api/me/personal") { c, u -> ok(me, store.setPersonal(u, c.decodeBody(PersonalRequest.serializer()))) }
    auth("POST", "api/me/email") { c, u -> store.setEmail(u, c.decodeBody(SetEmailRequest.serializer()).email); noContent() }
    auth("POST", "api/me/email/confirm") { c, u -> ok(me, store.confirmEmail(u, c.decodeBody(ConfirmEmailRequest.serializer()).code)) }
    auth("GET", "api/me/dates") { _, u -> ok(dates, store.dates(u)) }
    auth("POST", "api/me/dates") { c, u -> ok(UserDate.serializer(), store.addDate(u, c.decodeBody(UserDateRequest.serializer())), 201) }
    auth("PUT", "api/me/dates/{id}") { c, u -> ok(UserDate.serializer(), store.updateDate(u, c.params[0], c.decodeBody(UserDateRequest.serializer()))) }
    auth("DELETE", "api/me/dates/{id}") { c, u -> store.deleteDate(u, c.params[0]); noContent() }
    auth("GET", "api/me/qr") { _, u -> ok(MyQr.serializer(), store.qr(u)) }

    // Leads: a session is optional (the form works signed out); the caller is the user, else the address.
    open("POST", "api/leads") { c ->
        val caller = store.callerOrNull(c.bearer)?.id ?: "ip:${c.remote}"
        store.lead(caller, c.decodeBody(BusinessLeadRequest.serializer()))
        noContent()
    }

    // The stub's own pages: images, the payment provider's page, the seller's side.
    open("GET", "stub/img/{businessId}/{file}") { c ->
        val size = when (c.params[1]) { "full.png" -> 256; "thumb.png" -> 64; else -> notFound() }
        val color = store.businessColor(c.params[0])
        val png = synchronized(PNG_CACHE) { PNG_CACHE.getOrPut("$color/$size") { solidPng(color, size) } }
        Reply(200, png, "image/png", mapOf("Cache-Control" to "public, max-age=3600"))
    }
    open("GET", "stub/photos/{photoId}/{file}") { c ->
        val bytes = store.photo(c.params[0])
        val body = when (c.params[1]) { "full.jpg", "thumb.jpg" -> bytes; else -> notFound() }
        Reply(200, body, "image/jpeg", mapOf("Cache-Control" to "public, max-age=3600"))
    }
    open("GET", "stub/pay/{paymentId}") { c -> store.pay(c.params[0]).let { (status, title, text) -> html(status, title, text) } }
    open("POST", "stub/orders/{id}/status") { c ->
        val change = c.decodeBody(StatusChange.serializer())
        ok(Order.serializer(), store.advance(c.params[0], change.status, change.reason))
    }
    return list
}
