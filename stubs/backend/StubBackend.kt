// Stand-in for the app's backend server (no such server can be had here): the in-memory HTTP server.
package com.valletec.stub.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.valletec.data.leads.dto.BusinessLeadRequest
import com.valletec.data.orders.dto.Order
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Answers every `api/…` endpoint the app calls, from state it keeps in memory and the seed file
 * `/stub-seed.json` on the class path. Listens on 127.0.0.1 only.
 */
class StubBackend private constructor(private val server: HttpServer, private val pool: ExecutorService) {
    val port: Int = server.address.port
    val baseUrl: String = "http://127.0.0.1:$port/"

    /** When true, every request is logged to stdout. */
    @Volatile var verbose: Boolean = false

    private val store = Store(Seed.load()) { baseUrl }
    private val routes = routes(store)

    /** The last SMS code sent to [phone] (E.164, e.g. "+998901234567"), or null. */
    fun lastSms(phone: String): String? = store.lastSms(phone)

    /** The last e-mail confirmation code sent to [email], or null. */
    fun lastEmail(email: String): String? = store.lastEmail(email)

    /** The personal QR code issued last, or null. */
    fun lastQr(): String? = store.lastQr

    /** Business leads received so far. */
    fun leads(): List<BusinessLeadRequest> = store.leads()

    /**
     * The seller's side: moves order [orderId] to [status] (accepted, in_progress, ready, paid or
     * rejected_by_seller with [reason]). Throws [StubApiException] 404 not_found / 409 invalid_transition.
     */
    fun advance(orderId: String, status: String, reason: String? = null): Order = store.advance(orderId, status, reason)

    fun stop() {
        server.stop(0)
        pool.shutdownNow()
    }

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val path = ex.requestURI.rawPath.trim('/')
            val segments = path.split('/').map(::decode)
            val matching = routes.mapNotNull { r -> r.match(segments)?.let { r to it } }
            val (route, params) = matching.find { it.first.method == ex.requestMethod }
                ?: if (matching.isEmpty()) notFound() else fail(405, "method_not_allowed")
            route.handle(Call(ex, params, ex.requestBody.use { it.readBytes() }))
        } catch (e: StubApiException) {
            errorReply(e)
        } catch (e: Exception) {
            e.printStackTrace()
            errorReply(StubApiException(500, "internal"))
        }
        if (verbose) println("[stub] ${ex.requestMethod} ${ex.requestURI} -> ${reply.status}")
        ex.responseHeaders.apply {
            add("Content-Type", reply.type)
            if (reply.headers.keys.none { it == "Cache-Control" }) add("Cache-Control", "no-store")
            reply.headers.forEach { (k, v) -> add(k, v) }
        }
        val empty = reply.status == 204 || reply.body.isEmpty()
        ex.sendResponseHeaders(reply.status, if (empty) -1 else reply.body.size.toLong())
        if (!empty) ex.responseBody.use { it.write(reply.body) }
        ex.close()
    }

    companion object {
        /** Starts a server on 127.0.0.1:[port]; port 0 picks a free one (see [baseUrl]). */
        fun start(port: Int): StubBackend {
            System.setProperty("java.awt.headless", "true")
            val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
            val pool = Executors.newCachedThreadPool { r -> Thread(r, "stub-backend").apply { isDaemon = true } }
            server.executor = pool
            val stub = StubBackend(server, pool)
            server.createContext("/") { stub.handle(it) }
            server.start()
            return stub
        }
    }
}
