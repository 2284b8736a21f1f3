// Stand-in for the app's backend server (no such server can be had here): HTTP plumbing, JSON, images.
package com.valletec.stub.backend

import com.sun.net.httpserver.HttpExchange
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.URLDecoder
import java.time.Instant
import java.time.temporal.ChronoUnit
import javax.imageio.ImageIO

/** A refusal with an HTTP status and the `{"error": code}` body; retryAfter (s) adds a Retry-After header. */
class StubApiException(val status: Int, val code: String, val retryAfter: Int? = null) : RuntimeException(code)

internal fun fail(status: Int, code: String, retryAfter: Int? = null): Nothing =
    throw StubApiException(status, code, retryAfter)

internal fun notFound(): Nothing = fail(404, "not_found")

internal val json = Json { ignoreUnknownKeys = true; isLenient = true; encodeDefaults = true }

internal class Reply(
    val status: Int,
    val body: ByteArray = ByteArray(0),
    val type: String = "application/json; charset=utf-8",
    val headers: Map<String, String> = emptyMap(),
)

internal fun <T> ok(serializer: KSerializer<T>, value: T, status: Int = 200) =
    Reply(status, json.encodeToString(serializer, value).toByteArray())

internal fun noContent() = Reply(204)

internal fun html(status: Int, title: String, text: String) = Reply(
    status,
    ("<!doctype html><html><head><meta charset=\"utf-8\"><title>$title</title></head>" +
        "<body><h1>$title</h1><p>$text</p></body></html>").toByteArray(),
    "text/html; charset=utf-8",
)

internal fun errorReply(e: StubApiException): Reply {
    val body = buildJsonObject {
        put("error", e.code)
        if (e.retryAfter != null) put("retry_after", e.retryAfter)
    }
    val headers = if (e.retryAfter != null) mapOf("Retry-After" to e.retryAfter.toString()) else emptyMap()
    return Reply(e.status, body.toString().toByteArray(), headers = headers)
}

/** One request as the routes see it. */
internal class Call(val exchange: HttpExchange, val params: List<String>, val body: ByteArray) {
    val bearer: String? get() =
        exchange.requestHeaders.getFirst("Authorization")?.takeIf { it.startsWith("Bearer ", true) }
            ?.substring(7)?.trim()?.takeIf { it.isNotEmpty() }
    val remote: String get() = exchange.remoteAddress.address.hostAddress

    fun <T> decodeBody(serializer: KSerializer<T>): T =
        runCatching { json.decodeFromString(serializer, body.toString(Charsets.UTF_8)) }
            .getOrElse { fail(400, "bad_request") }

    /** The bytes of the multipart/form-data part called [name], or null. */
    fun part(name: String): ByteArray? {
        val type = exchange.requestHeaders.getFirst("Content-Type") ?: return null
        val boundary = Regex("boundary=\"?([^\";]+)\"?").find(type)?.groupValues?.get(1) ?: return null
        // ISO-8859-1 maps bytes 1:1 to chars, so the binary parts survive the round trip.
        val text = String(body, Charsets.ISO_8859_1)
        for (chunk in text.split("--$boundary")) {
            val split = chunk.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: continue
            val head = chunk.substring(0, split)
            if (!Regex("name=\"?${Regex.escape(name)}\"?(;|\\s|$)", RegexOption.MULTILINE).containsMatchIn(head)) continue
            return chunk.substring(split + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }
        return null
    }
}

internal fun decode(s: String): String = URLDecoder.decode(s.replace("+", "%2B"), Charsets.UTF_8)

internal fun nowIso(): String = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()
internal fun isoIn(seconds: Long): String = Instant.now().plusSeconds(seconds).truncatedTo(ChronoUnit.SECONDS).toString()

/** A solid-colour PNG of side [size] in colour "#RRGGBB". */
internal fun solidPng(hex: String, size: Int): ByteArray {
    val image = BufferedImage(size, size, BufferedImage.TYPE_INT_RGB)
    val g = image.createGraphics()
    g.color = runCatching { Color.decode(hex) }.getOrDefault(Color.GRAY)
    g.fillRect(0, 0, size, size)
    g.dispose()
    return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
}
