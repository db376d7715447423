// Stand-in, on loopback, for the servers that can't be had here: the share-parse API, the short-link
// redirect server, the item-info API and the video host. It answers from a small catalogue of its own.
package com.caldelio.tthelper.stub

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import javax.imageio.ImageIO

object StubServer {
    class Video(val code: String, val itemId: String, val title: String, val author: String, val color: Color) {
        val bytes = ByteArray(150_000 + itemId.length * 1000) { (it * 31 + itemId.hashCode()).toByte() }
    }

    val catalogue = listOf(
        Video("Ab12Cd", "6850000000000000001", "Sunset over the bay", "sea_walker", Color(0xE65100)),
        Video("Xy34Zw", "6850000000000000002", "Cat meets cucumber", "cat_fan", Color(0x2E7D32)),
    )

    /** The path and query of every request, oldest first. */
    val requests = CopyOnWriteArrayList<String>()

    private const val SIGN_KEY = "YOUR_SIGN_KEY"
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val baseUrl = "http://127.0.0.1:${server.address.port}/"

    init {
        server.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        server.start()
        // the app reads its base URLs from these properties
        System.setProperty("DOU_YIN_BASE_URL", baseUrl + "short/")
        System.setProperty("ITEM_INFO_BASE_URL", baseUrl)
        System.setProperty("ZNJX_BASE_URL", baseUrl + "znjx/")
    }

    fun fileUrl(name: String) = baseUrl + "file/" + name

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        requests.add(exchange.requestURI.toString())
        val query = (exchange.requestURI.rawQuery ?: "").split("&").associate {
            it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
        when {
            path.startsWith("/short/") -> {
                val video = catalogue.find { it.code == path.removePrefix("/short/") }
                    ?: return send(exchange, 404, "text/plain", "unknown share code".toByteArray())
                exchange.responseHeaders.add("Location", "https://www.iesdouyin.com/share/video/${video.itemId}/")
                exchange.sendResponseHeaders(302, -1)
            }
            path == "/web/api/v2/aweme/iteminfo/" -> {
                val items = catalogue.filter { it.itemId == query["item_ids"] }.map { itemJson(it) }
                sendJson(exchange, 200, mapOf("status_code" to 0, "item_list" to items))
            }
            path == "/znjx/api/parse" -> parse(exchange, query)
            path.startsWith("/file/") -> file(exchange, path.removePrefix("/file/"))
            else -> send(exchange, 404, "text/plain", "not found".toByteArray())
        }
    }

    private fun parse(exchange: HttpExchange, query: Map<String, String>) {
        val url = query["url"] ?: ""
        val text = "text=$url&ts=${query["timestamp"]}&key=$SIGN_KEY"
        val sign = BigInteger(1, MessageDigest.getInstance("MD5").digest(text.toByteArray()))
            .toString(16).padStart(32, '0').uppercase()
        if (sign != query["sign"]) {
            return sendJson(exchange, 403, mapOf("code" to 403, "msg" to "bad sign"))
        }
        val video = catalogue.find { url.contains("v.douyin.com/${it.code}") }
            ?: return sendJson(exchange, 404, mapOf("code" to 404, "msg" to "unknown link"))
        val data = mapOf(
            "url" to url, "play_url" to fileUrl("${video.itemId}.mp4"), "title" to video.title,
            "cover" to fileUrl("${video.itemId}-cover.png"), "music" to fileUrl("${video.itemId}.mp3")
        )
        sendJson(exchange, 200, mapOf("code" to 200, "msg" to "success", "data" to data))
    }

    private fun itemJson(video: Video) = mapOf(
        "aweme_id" to video.itemId,
        "desc" to video.title,
        "video" to mapOf(
            "play_addr" to uriJson(fileUrl("${video.itemId}.mp4")),
            "origin_cover" to uriJson(fileUrl("${video.itemId}-cover.png"))
        ),
        "author" to mapOf("unique_id" to video.author, "avatar_thumb" to uriJson(fileUrl("${video.itemId}-avatar.png")))
    )

    private fun uriJson(url: String) = mapOf("uri" to url.substringAfterLast("/"), "url_list" to listOf(url))

    /** The video's bytes, honouring a Range header, or a small image of the video's colour. */
    private fun file(exchange: HttpExchange, name: String) {
        val video = catalogue.find { name.startsWith(it.itemId) }
            ?: return send(exchange, 404, "text/plain", "not found".toByteArray())
        if (name.endsWith(".png")) {
            val image = BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB)
            image.graphics.apply { color = if (name.contains("avatar")) video.color.darker() else video.color }
                .fillRect(0, 0, 32, 32)
            return send(exchange, 200, "image/png", ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray())
        }
        val all = video.bytes
        val range = Regex("bytes=(\\d+)-(\\d*)").find(exchange.requestHeaders.getFirst("Range") ?: "")
        exchange.responseHeaders.add("Accept-Ranges", "bytes")
        if (range == null) return send(exchange, 200, "video/mp4", all)
        val start = range.groupValues[1].toInt()
        val end = range.groupValues[2].toIntOrNull()?.coerceAtMost(all.size - 1) ?: (all.size - 1)
        exchange.responseHeaders.add("Content-Range", "bytes $start-$end/${all.size}")
        send(exchange, 206, "video/mp4", all.copyOfRange(start, end + 1))
    }

    private fun sendJson(exchange: HttpExchange, status: Int, body: Any) =
        send(exchange, status, "application/json", Gson().toJson(body).toByteArray())

    private fun send(exchange: HttpExchange, status: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        if (exchange.requestMethod == "HEAD") {
            exchange.responseHeaders.add("Content-Length", body.size.toString())
            return exchange.sendResponseHeaders(status, -1)
        }
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.write(body)
    }
}
