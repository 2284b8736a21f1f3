// Stand-in for the app's backend server (no such server can be had here): in-memory state and rules.
package com.valletec.stub.backend

import com.valletec.data.auth.dto.GuestSessionRequest
import com.valletec.data.auth.dto.GuestSessionResponse
import com.valletec.data.auth.dto.OtpRequest
import com.valletec.data.auth.dto.OtpVerifyRequest
import com.valletec.data.auth.dto.OtpVerifyResponse
import com.valletec.data.catalog.dto.BusinessDetail
import com.valletec.data.catalog.dto.BusinessSummary
import com.valletec.data.catalog.dto.Pos
import com.valletec.data.leads.dto.BusinessLeadRequest
import com.valletec.data.me.dto.Me
import com.valletec.data.me.dto.MyQr
import com.valletec.data.me.dto.PersonalRequest
import com.valletec.data.me.dto.UpdateMeRequest
import com.valletec.data.me.dto.UserDate
import com.valletec.data.me.dto.UserDateRequest
import com.valletec.data.menu.dto.MenuItem
import com.valletec.data.orders.dto.Charge
import com.valletec.data.orders.dto.CreateOrderRequest
import com.valletec.data.orders.dto.Order
import com.valletec.data.orders.dto.OrderItem
import com.valletec.data.orders.dto.OrderListItem
import com.valletec.data.orders.dto.OrderPreview
import com.valletec.data.orders.dto.Payment
import com.valletec.data.orders.dto.PaymentSession
import com.valletec.data.resolve.dto.ResolveResult
import java.security.SecureRandom
import java.time.Instant
import java.time.LocalDate

internal class User(val id: String, val phone: String?, var locale: String?) {
    val guest: Boolean get() = phone == null
    val createdAt = nowIso()
    var deleted = false
    var displayName: String? = null
    var sms = true
    var email: String? = null
    var emailVerified = false
    var photoId: String? = null
    var birthDate: String? = null
    var gender: String? = null
    var married: Boolean? = null
    var telegram: String? = null
    var whatsapp = false
    val dates = LinkedHashMap<String, UserDate>()
}

private class Stored(val owner: String, var order: Order)
private class Sent(val to: String, val code: String, val at: Long, val locale: String? = null) { var used = false }

private const val MINUTE_MS = 60_000L
private const val MAX_PHOTO_BYTES = 5 * 1024 * 1024
private const val MAX_DATES = 20
private val PHONE = Regex("^\\+[1-9][0-9]{7,14}$")
private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
private val TELEGRAM = Regex("^[A-Za-z][A-Za-z0-9_]{4,31}$")
private val BUSINESS_TYPES = setOf("cafe", "restaurant", "shop", "beauty", "other")
private val NEXT = mapOf(
    "new" to setOf("accepted", "rejected_by_seller"),
    "accepted" to setOf("in_progress", "rejected_by_seller"),
    "in_progress" to setOf("ready"),
    "ready" to setOf("paid"),
)

/** All state behind one lock: every public member is synchronized. */
internal class Store(private val seed: Seed, private val base: () -> String) {
    private val random = SecureRandom()
    private val users = HashMap<String, User>()
    private val tokens = HashMap<String, String>()
    private val phoneUsers = HashMap<String, String>()
    private val otps = HashMap<String, Sent>()
    private val emailCodes = HashMap<String, Sent>()
    private val sms = ArrayList<Sent>()
    private val mails = ArrayList<Sent>()
    private val lastEmailSend = HashMap<String, Long>()
    private val orders = LinkedHashMap<String, Stored>()
    private val payments = HashMap<String, String>()
    private val photos = HashMap<String, ByteArray>()
    @get:Synchronized var lastQr: String? = null
        private set
    private val leads = ArrayList<BusinessLeadRequest>()
    private val leadTimes = HashMap<String, ArrayDeque<Long>>()
    private var nextNumber = 1

    private fun hex(bytes: Int) = ByteArray(bytes).also(random::nextBytes).joinToString("") { "%02x".format(it) }
    private fun newId(prefix: String) = "$prefix-${hex(6)}"
    private fun digits(n: Int) = (1..n).map { '0' + random.nextInt(10) }.joinToString("")
    private fun secondsLeft(since: Long, windowMs: Long) =
        ((since + windowMs - System.currentTimeMillis() + 999) / 1000).toInt().coerceAtLeast(1)

    // ---- auth ----
    @Synchronized fun caller(token: String?): User {
        val user = token?.let { tokens[it] }?.let { users[it] } ?: fail(401, "unauthorized")
        if (user.deleted) fail(401, "account_deleted")
        return user
    }

    @Synchronized fun callerOrNull(token: String?): User? = token?.let { tokens[it] }?.let { users[it] }?.takeIf { !it.deleted }

    private fun issueToken(user: User): String = hex(24).also { tokens[it] = user.id }

    @Synchronized fun guest(req: GuestSessionRequest): GuestSessionResponse {
        val user = User(newId("g"), null, req.locale).apply { displayName = req.displayName }
        users[user.id] = user
        return GuestSessionResponse(issueToken(user), user.id)
    }

    @Synchronized fun requestOtp(req: OtpRequest) {
        val phone = req.phone.trim()
        if (!PHONE.matches(phone)) fail(400, "invalid_phone")
        otps[phone]?.let { if (System.currentTimeMillis() - it.at < MINUTE_MS) fail(429, "too_many_requests", secondsLeft(it.at, MINUTE_MS)) }
        val sent = Sent(phone, digits(6), System.currentTimeMillis(), req.locale)
        otps[phone] = sent
        sms += sent
        println("[stub sms] to $phone: your ValleTec code is ${sent.code}")
    }

    @Synchronized fun verifyOtp(req: OtpVerifyRequest): OtpVerifyResponse {
        val sent = otps[req.phone.trim()]
        if (sent == null || sent.used || sent.code != req.code.trim() || System.currentTimeMillis() - sent.at > 10 * MINUTE_MS) fail(400, "invalid_code")
        sent.used = true // single use; the entry stays for the resend window
        val user = phoneUsers[sent.to]?.let { users[it] }
            ?: User(newId("u"), sent.to, sent.locale).also { users[it.id] = it; phoneUsers[sent.to] = it.id }
        return OtpVerifyResponse(issueToken(user))
    }

    @Synchronized fun lastSms(phone: String): String? = sms.lastOrNull { it.to == phone }?.code
    @Synchronized fun lastEmail(email: String): String? = mails.lastOrNull { it.to.equals(email, true) }?.code

    // ---- catalog ----
    private fun image(b: SeedBusiness, kind: String) = "${base()}stub/img/${b.id}/$kind.png"
    private fun biz(id: String) = seed.businesses.find { it.id == id }

    @Synchronized fun catalog(): List<BusinessSummary> = seed.businesses.map {
        BusinessSummary(it.id, it.name, it.description, it.category, it.workingHours, image(it, "full"), image(it, "thumb"))
    }

    @Synchronized fun business(id: String): BusinessDetail = (biz(id) ?: notFound()).let { b ->
        BusinessDetail(
            b.id, b.name, b.description, b.category, b.loyaltyDiscountPercent, b.workingHours,
            image(b, "full"), image(b, "thumb"), b.poses.map { Pos(it.id, it.name, it.address, it.workingHours) },
        )
    }

    @Synchronized fun menu(posId: String): List<MenuItem> =
        seed.businesses.flatMap { it.poses }.find { it.id == posId }?.menu ?: notFound()

    @Synchronized fun resolve(code: String): ResolveResult = seed.codes[code.trim()] ?: notFound()

    fun businessColor(id: String): String = biz(id)?.color ?: notFound()

    // ---- orders ----
    private class Priced(val b: SeedBusiness, val pos: SeedPos, val table: SeedTable?, val p: OrderPreview)

    private fun price(req: CreateOrderRequest, user: User): Priced {
        val b = biz(req.businessId) ?: fail(409, "business_unavailable")
        val pos = b.poses.find { it.id == req.posId } ?: fail(409, "pos_unavailable")
        val table = req.tableId?.let { id -> pos.tables.find { it.id == id } ?: fail(409, "table_unavailable") }
        if (!b.takingOrders) fail(409, "business_not_taking_orders")
        if (req.fulfilment != "pickup" || req.paymentMethod !in setOf("till", "online") || req.items.isEmpty()) fail(400, "bad_request")
        if ((req.comment?.length ?: 0) > 500) fail(400, "invalid_comment")
        val items = req.items.groupBy { it.productId }.map { (productId, lines) ->
            val quantity = lines.sumOf { it.quantity }
            if (lines.any { it.quantity <= 0 } || quantity > 99) fail(400, "bad_request")
            val item = pos.menu.find { it.productId == productId && it.available } ?: fail(409, "product_unavailable")
            OrderItem(productId, item.name, item.priceTiyin, quantity)
        }
        val subtotal = items.sumOf { it.priceTiyin.toLong() * it.quantity }.toInt()
        val percent = b.loyaltyDiscountPercent?.takeIf { it > 0 && !user.guest }
        val discount = percent?.let { (subtotal.toLong() * it / 100).toInt() } ?: 0
        val total = subtotal - discount
        val charges = listOfNotNull(pos.serviceCharge ?: b.serviceCharge).map {
            Charge(it.kind, it.label, "percent", it.rateBp, total, ((total.toLong() * it.rateBp + 5_000) / 10_000).toInt())
        }
        val preview = OrderPreview(subtotal, percent, discount, total, charges, total + charges.sumOf { it.amountTiyin }, items)
        return Priced(b, pos, table, preview)
    }

    @Synchronized fun preview(req: CreateOrderRequest, user: User): OrderPreview = price(req, user).p

    @Synchronized fun create(req: CreateOrderRequest, user: User): Order {
        val priced = price(req, user)
        val p = priced.p
        val order = Order(
            id = newId("ord"), number = nextNumber++, status = "new",
            businessId = priced.b.id, businessName = priced.b.name, posId = priced.pos.id, posName = priced.pos.name,
            subtotalTiyin = p.subtotalTiyin, discountPercent = p.discountPercent, discountTiyin = p.discountTiyin,
            totalTiyin = p.totalTiyin, charges = p.charges, customerTotalTiyin = p.customerTotalTiyin,
            tableLabel = priced.table?.label, fulfilment = req.fulfilment, paymentMethod = req.paymentMethod,
            comment = req.comment?.trim()?.ifEmpty { null }, createdAt = nowIso(), items = p.items,
        )
        orders[order.id] = Stored(user.id, order)
        return order
    }

    @Synchronized fun list(user: User): List<OrderListItem> =
        orders.values.filter { it.owner == user.id }.map { it.order }.sortedByDescending { it.number }.map {
            OrderListItem(it.id, it.number, it.status, it.businessName, it.posName, it.totalTiyin, it.customerTotalTiyin, it.tableLabel, it.paymentMethod, it.createdAt)
        }

    private fun own(id: String, user: User): Stored = orders[id]?.takeIf { it.owner == user.id } ?: notFound()

    @Synchronized fun order(id: String, user: User): Order = own(id, user).order

    @Synchronized fun startPayment(id: String, user: User): PaymentSession {
        val s = own(id, user)
        val o = s.order
        if (o.paymentMethod != "online" || o.status != "new" || o.payment?.status == "succeeded") fail(409, "order_not_payable")
        val payment = Payment(newId("pay"), "created", o.customerTotalTiyin, expiresAt = isoIn(15 * 60))
        payments[payment.id] = o.id
        s.order = o.copy(payment = payment)
        return PaymentSession(payment.id, payment.status, payment.amountTiyin, seed.currency, "${base()}stub/pay/${payment.id}", payment.expiresAt!!)
    }

    /** The payment provider's page: pays the session; returns (HTTP status, title, text). */
    @Synchronized fun pay(paymentId: String): Triple<Int, String, String> {
        val s = payments[paymentId]?.let { orders[it] } ?: return Triple(404, "Unknown payment", "No such payment session.")
        val o = s.order
        val p = o.payment
        return when {
            p?.id != paymentId -> Triple(409, "Payment replaced", "A newer payment session exists for order #${o.number}.")
            p.status == "succeeded" -> Triple(200, "Already paid", "Order #${o.number} is already paid.")
            o.status != "new" || p.status != "created" -> Triple(409, "Payment not possible", "Order #${o.number} is ${o.status}; nothing was charged.")
            Instant.parse(p.expiresAt).isBefore(Instant.now()) -> {
                s.order = o.copy(payment = p.copy(status = "expired"))
                Triple(410, "Payment expired", "This payment session has expired; nothing was charged.")
            }
            else -> {
                val now = nowIso()
                s.order = o.copy(status = "accepted", acceptedAt = now, payment = p.copy(status = "succeeded", paidAt = now))
                Triple(200, "Payment succeeded", "Order #${o.number} is paid (${p.amountTiyin / 100} ${seed.currency}). You can return to the app.")
            }
        }
    }

    @Synchronized fun cancel(id: String, user: User): Order {
        val s = own(id, user)
        val o = s.order
        if (o.status != "new") fail(409, "order_not_cancellable")
        s.order = o.copy(
            status = "cancelled_by_client", cancelledAt = nowIso(),
            payment = o.payment?.let { if (it.status == "created") it.copy(status = "cancelled") else it },
        )
        return s.order
    }

    /** The seller's side: moves an order one step on. */
    @Synchronized fun advance(id: String, status: String, reason: String?): Order {
        val s = orders[id] ?: notFound()
        val o = s.order
        if (status !in NEXT[o.status].orEmpty()) fail(409, "invalid_transition")
        val now = nowIso()
        s.order = when (status) {
            "accepted" -> o.copy(status = status, acceptedAt = now)
            "in_progress" -> o.copy(status = status, startedAt = now)
            "ready" -> o.copy(status = status, readyAt = now)
            "paid" -> o.copy(status = status, paidAt = now)
            else -> o.copy(
                status = status, rejectedAt = now, rejectionReason = reason?.trim()?.ifEmpty { null },
                payment = o.payment?.let { it.copy(status = if (it.status == "succeeded") "refunded" else "cancelled") },
            )
        }
        return s.order
    }

    // ---- profile ----
    private fun User.toMe(): Me {
        val photo = photoId?.let { "${base()}stub/photos/$it" }
        return Me(
            id, phone, displayName, if (guest) "guest" else "active", locale, sms, email, emailVerified,
            photo?.let { "$it/full.jpg" }, photo?.let { "$it/thumb.jpg" }, birthDate, gender, married, telegram, whatsapp, createdAt,
        )
    }

    private fun signedIn(user: User) { if (user.guest) fail(403, "forbidden") }

    @Synchronized fun me(user: User): Me = user.toMe()

    @Synchronized fun updateMe(user: User, req: UpdateMeRequest): Me {
        req.locale?.let { if (it.isBlank() || it.length > 35) fail(400, "bad_request"); user.locale = it.trim() }
        req.smsNotifications?.let { user.sms = it }
        return user.toMe()
    }

    @Synchronized fun deleteMe(user: User) {
        signedIn(user)
        if (user.phone in seed.ownerPhones) fail(409, "sole_business_owner")
        user.deleted = true
        phoneUsers.remove(user.phone)
        user.photoId?.let(photos::remove)
    }

    @Synchronized fun setPhoto(user: User, bytes: ByteArray?): Me {
        signedIn(user)
        if (bytes == null) fail(400, "invalid_image")
        if (bytes.size > MAX_PHOTO_BYTES) fail(413, "image_too_large")
        if (bytes.size < 4 || bytes[0] != 0xFF.toByte() || bytes[1] != 0xD8.toByte()) fail(400, "invalid_image")
        user.photoId?.let(photos::remove)
        user.photoId = newId("ph").also { photos[it] = bytes }
        return user.toMe()
    }

    @Synchronized fun deletePhoto(user: User): Me {
        signedIn(user)
        user.photoId?.let(photos::remove)
        user.photoId = null
        return user.toMe()
    }

    @Synchronized fun photo(id: String): ByteArray = photos[id] ?: notFound()

    @Synchronized fun setPersonal(user: User, req: PersonalRequest): Me {
        signedIn(user)
        val name = req.displayName?.trim()
        if (name != null && (name.isEmpty() || name.length > 80)) fail(400, "invalid_name")
        val birth = req.birthDate?.let { runCatching { LocalDate.parse(it) }.getOrNull() ?: fail(400, "invalid_birth_date") }
        if (birth != null && (birth.year < 1900 || birth.isAfter(LocalDate.now()))) fail(400, "invalid_birth_date")
        if (req.gender != null && req.gender !in setOf("male", "female")) fail(400, "bad_request")
        val telegram = req.telegramUsername?.trim()?.removePrefix("@")?.ifEmpty { null }
        if (telegram != null && !TELEGRAM.matches(telegram)) fail(400, "invalid_telegram_username")
        user.displayName = name
        user.birthDate = birth?.toString()
        user.gender = req.gender
        user.married = req.married
        user.telegram = telegram
        user.whatsapp = req.whatsappOnPhone
        return user.toMe()
    }

    @Synchronized fun setEmail(user: User, address: String) {
        signedIn(user)
        val email = address.trim()
        if (email.length > 254 || !EMAIL.matches(email)) fail(400, "invalid_email")
        if (users.values.any { it.id != user.id && !it.deleted && it.emailVerified && it.email.equals(email, true) }) fail(409, "email_taken")
        lastEmailSend[user.id]?.let { if (System.currentTimeMillis() - it < MINUTE_MS) fail(429, "too_many_requests", secondsLeft(it, MINUTE_MS)) }
        val sent = Sent(email, digits(6), System.currentTimeMillis())
        lastEmailSend[user.id] = sent.at
        emailCodes[user.id] = sent
        mails += sent
        user.emailVerified = user.emailVerified && user.email.equals(email, true)
        user.email = email
        println("[stub mail] to $email: your ValleTec confirmation code is ${sent.code}")
    }

    @Synchronized fun confirmEmail(user: User, code: String): Me {
        signedIn(user)
        val email = user.email ?: fail(409, "no_email")
        val sent = emailCodes[user.id]
        if (sent == null || !sent.to.equals(email, true) || sent.code != code.trim()) fail(400, "invalid_code")
        emailCodes.remove(user.id)
        user.emailVerified = true
        return user.toMe()
    }

    private fun checkDate(req: UserDateRequest) {
        val title = req.title.trim()
        if (title.isEmpty() || title.length > 60) fail(400, "invalid_title")
        runCatching { LocalDate.parse(req.date.trim()) }.getOrElse { fail(400, "invalid_date") }
    }

    @Synchronized fun dates(user: User): List<UserDate> { signedIn(user); return user.dates.values.toList() }

    @Synchronized fun addDate(user: User, req: UserDateRequest): UserDate {
        signedIn(user)
        checkDate(req)
        if (user.dates.size >= MAX_DATES) fail(409, "too_many_dates")
        return UserDate(newId("d"), req.title.trim(), req.date.trim(), req.yearly).also { user.dates[it.id] = it }
    }

    @Synchronized fun updateDate(user: User, id: String, req: UserDateRequest): UserDate {
        signedIn(user)
        if (id !in user.dates) notFound()
        checkDate(req)
        return UserDate(id, req.title.trim(), req.date.trim(), req.yearly).also { user.dates[id] = it }
    }

    @Synchronized fun deleteDate(user: User, id: String) { signedIn(user); user.dates.remove(id) ?: notFound() }

    @Synchronized fun qr(user: User): MyQr {
        signedIn(user)
        val now = System.currentTimeMillis()
        val code = "VT" + digits(14)
        lastQr = code
        return MyQr(code, Instant.ofEpochMilli(now + MINUTE_MS).toString().replace(Regex("\\.\\d+"), ""))
    }

    // ---- leads ----
    @Synchronized fun lead(caller: String, req: BusinessLeadRequest) {
        val now = System.currentTimeMillis()
        val times = leadTimes.getOrPut(caller) { ArrayDeque() }
        while (times.isNotEmpty() && now - times.first() >= MINUTE_MS) times.removeFirst()
        if (times.size >= 3) fail(429, "too_many_requests", secondsLeft(times.first(), MINUTE_MS))
        val name = req.name.trim()
        if (name.isEmpty() || name.length > 100) fail(400, "invalid_name")
        if (!PHONE.matches(req.phone.trim())) fail(400, "invalid_phone")
        if (req.businessName.isBlank() || req.businessName.trim().length > 200) fail(400, "invalid_business_name")
        if (req.businessType != null && req.businessType !in BUSINESS_TYPES) fail(400, "invalid_business_type")
        if ((req.comment?.length ?: 0) > 500) fail(400, "invalid_comment")
        if (!req.privacyAccepted) fail(400, "privacy_required")
        times.addLast(now)
        leads += req
        println("[stub lead] ${req.businessName.trim()} (${req.businessType ?: "-"}) from $name, ${req.phone}")
    }

    @Synchronized fun leads(): List<BusinessLeadRequest> = leads.toList()
}
