package com.valletec

/** Маршрути навігації клієнта. */
object Routes {
    const val CATALOG = "catalog"
    const val HOME = "home"
    const val CART = "cart"
    const val QR = "qr"
    const val PROFILE = "profile"
    const val ORDERS = "orders"
    const val ABOUT = "about"
    const val SCAN = "scan"
    const val PHONE = "phone"
    const val OTP = "otp/{phone}"
    /**
     * The query args pos and table are optional; business(id) leaves both out, and businessWithPos
     * leaves out table.
     */
    const val BUSINESS = "business/{id}?pos={pos}&table={table}"
    /**
     * This pattern has to match order(), which always fills in pay.
     */
    const val ORDER = "order/{id}?pay={pay}"
    /** Екрани редагування профілю. */
    const val PERSONAL = "profile/personal"
    const val EMAIL = "profile/email"
    /** Заявка від бізнесу. */
    const val BUSINESS_LEAD = "profile/business-lead"

    fun otp(phone: String) = "otp/$phone"
    fun business(id: String) = "business/$id"
    /** Відкрити заклад з вибраною точкою продажу. */
    fun businessWithPos(businessId: String, posId: String) = "business/$businessId?pos=$posId"
    /** Відкрити заклад з вибраною точкою продажу та столом. */
    fun businessWithTable(businessId: String, posId: String, tableId: String) =
        "business/$businessId?pos=$posId&table=$tableId"
    /** Відкрити замовлення; [payNow] передається як параметр `pay`. */
    fun order(id: String, payNow: Boolean = false) = "order/$id?pay=$payNow"
}
