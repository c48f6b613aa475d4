// A small working replacement of the board's image and video search service (the https host
// search.<vendor>-<subdomain> that SmartImageSearchProvider and SmartVideoSearchProvider call),
// which can't be had here. It answers /images and /videos by matching the query's words against
// the items of its data folder (stubs/com/norletor/searchserver/data, or -Dsearch.server.data),
// pages them by offset, and serves the image files and the videos' thumbnails (YouTube's
// i.ytimg.com/vi/<id>/ paths, from the video's file) itself. It listens on 127.0.0.1 at
// -Dsearch.server.port (default 443, the port the providers' https URLs name) with the
// certificate in search.p12; the JVM is pointed at it by -Djdk.net.hosts.file=.../hosts and
// trusts it by -Djavax.net.ssl.trustStore=.../search.p12 (see the README).
package com.norletor.searchserver

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

object ContentSearchServer {
    private const val PAGE_SIZE = 20

    /** One item that the search holds: an image file, or a YouTube video with its thumbnail file. */
    private class Item(
        val name: String,
        val keywords: String = "",
        val file: String? = null,
        val width: Int = 0,
        val height: Int = 0,
        val videoId: String? = null,
        val publisher: String? = null,
        val duration: String? = null,
    )

    private val gson = Gson()
    private var server: HttpsServer? = null

    @JvmStatic
    @Synchronized
    fun start() {
        if (server != null) return
        val base = File(System.getProperty("search.server.data", "stubs/com/norletor/searchserver/data"))
        val items = gson.fromJson(File(base, "items.json").readText(), Array<Item>::class.java).toList()
        val password = "changeit".toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12")
        File(base.parentFile, "search.p12").inputStream().use { keyStore.load(it, password) }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, password) }
        val tls = SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }
        val port = Integer.getInteger("search.server.port", 443)
        server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            httpsConfigurator = HttpsConfigurator(tls)
            executor = Executors.newCachedThreadPool()
            createContext("/images") { search(it, items.filter { item -> item.videoId == null }, ::imageJson) }
            createContext("/videos") { search(it, items.filter { item -> item.videoId != null }, ::videoJson) }
            createContext("/files/") { x -> serve(x, File(base, "files/" + File(x.requestURI.path.removePrefix("/files/")).name)) }
            createContext("/vi/") { x ->
                val video = items.firstOrNull { it.videoId == x.requestURI.path.split("/").getOrNull(2) }
                serve(x, File(base, "files/" + video?.file))
            }
            start()
        }
    }

    private fun serve(x: HttpExchange, file: File) =
        if (file.isFile) respond(x, 200, file.readBytes(), "image/" + file.extension) else respond(x, 404, ByteArray(0), "text/plain")

    private fun search(x: HttpExchange, items: List<Item>, toJson: (Item, String) -> Map<String, Any?>) {
        val query = x.requestURI.rawQuery.orEmpty().split("&").associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }
        val words = query["q"].orEmpty().lowercase().split(Regex("\\W+")).filter { it.isNotEmpty() }
        // An item matches when each word of the query is one of its name's or keywords' words.
        val matches = items.filter { item ->
            val itemWords = "${item.name} ${item.keywords}".lowercase().split(Regex("\\W+")).toSet()
            words.isNotEmpty() && words.all { it in itemWords }
        }
        val from = query["offset"]?.toIntOrNull() ?: 0
        val host = "https://" + x.requestHeaders.getFirst("Host")
        val page = mapOf(
            "totalEstimatedMatches" to matches.size,
            "nextOffset" to (from + PAGE_SIZE).takeIf { it < matches.size }?.toString(),
            "value" to matches.drop(from).take(PAGE_SIZE).map { toJson(it, host) },
        )
        respond(x, 200, gson.toJson(page).toByteArray(), "application/json")
    }

    private fun imageJson(item: Item, host: String): Map<String, Any?> {
        val url = "$host/files/${item.file}"
        val thumbnail = mapOf("width" to item.width, "height" to item.height)
        return mapOf(
            "name" to item.name, "thumbnailUrl" to url, "thumbnail" to thumbnail,
            "largeThumbnailUrl" to url, "largeThumbnail" to thumbnail, "contentUrl" to url,
            "hostPageUrl" to url, "encodingFormat" to File(item.file!!).extension,
            "width" to item.width, "height" to item.height,
        )
    }

    private fun videoJson(item: Item, host: String): Map<String, Any?> = mapOf(
        "name" to item.name,
        "publisher" to listOf(mapOf("name" to item.publisher)),
        "contentUrl" to "https://www.youtube.com/watch?v=${item.videoId}",
        "hostPageUrl" to "https://www.youtube.com/watch?v=${item.videoId}",
        "duration" to item.duration,
    )

    private fun respond(x: HttpExchange, code: Int, body: ByteArray, type: String) {
        x.responseHeaders.add("Content-Type", type)
        x.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        if (body.isNotEmpty()) x.responseBody.use { it.write(body) }
        x.close()
    }
}
