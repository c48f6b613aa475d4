// A small working replacement of the Content Services REST API (the cloud service behind
// util/contentservices/ContentServiceApi and commondynamiccontentshared IContentServiceApi), which
// can't be had here. It serves only the endpoints those APIs name, on the shared loopback server
// (LocalServer): uploaded lessons, resources, previews, sessions and transactions are kept in
// memory; widgets, their packages and the first widget templates come from its data folder
// (stubs/com/norletor/csserver/data, or the folder that -Dcs.server.data names). start() points
// the region setting "region.url.cs" at it. It takes any access token.
package com.norletor.csserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.norletor.localserver.LocalServer
import com.norletor.platformstandin.PlatformSettings
import com.sun.net.httpserver.HttpExchange
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Routes each request under /v2/ by its first path segment to the widget, file, transaction,
 * session or resource handlers. These handlers share in-memory maps of resources, sessions,
 * transactions and templates, so none of that data outlives the JVM. Templates are read from
 * templates.json only on the first start(), while widgets.json and the widget folders are reread
 * on each widgets request, so edits to them show at once. Uploads arrive as multipart bodies split
 * by multipart(). Answers go through respond(), which closes the exchange, and an exception thrown
 * by a handler becomes a 500 carrying its text.
 */
object ContentServicesServer {
    private const val PAGE_SIZE = 10

    /** An uploaded resource: an LPP lesson (it gets a lesson persist doc) or any other file. */
    class Resource(
        var bytes: ByteArray,
        var mimeType: String?,
        var fileName: String?,
        val isLesson: Boolean,
        var previewId: String? = null,
        val parents: MutableSet<String> = mutableSetOf(),
        val pageUpdates: MutableList<String> = mutableListOf(),
        var previewRefreshes: Int = 0,
    )

    private class Part(val name: String, val fileName: String?, val contentType: String?, val body: ByteArray)

    private val gson = Gson()
    val resources = ConcurrentHashMap<String, Resource>()
    val sessions = ConcurrentHashMap<String, MutableSet<String>>()
    private val transactions = ConcurrentHashMap<String, String>()
    private val templates = ConcurrentHashMap<String, JsonObject>()
    private var dataDir = File(".")
    private var started = false

    @JvmStatic
    @Synchronized
    fun start() {
        if (!started) {
            dataDir = File(System.getProperty("cs.server.data", "stubs/com/norletor/csserver/data"))
            JsonParser.parseString(File(dataDir, "templates.json").readText()).asJsonArray
                .forEach { templates[it.asJsonObject["id"].asString] = it.asJsonObject }
            LocalServer.serve("/v2/") { exchange ->
                try {
                    handle(exchange)
                } catch (e: Exception) {
                    respond(exchange, 500, e.toString())
                }
            }
            started = true
        }
        PlatformSettings.put("region.url.cs", LocalServer.url())
    }

    private fun handle(x: HttpExchange) {
        val method = x.requestMethod
        val path = x.requestURI.rawPath.removePrefix("/v2/").split("/").map { URLDecoder.decode(it, "UTF-8") }
        val query = queryOf(x)
        when {
            path[0] == "widgets" -> widgets(x, method, path, query)
            path[0] == "files" && method == "GET" -> {
                val resource = resources[path[1]] ?: return respond(x, 404, "")
                respond(x, 200, resource.bytes, resource.mimeType ?: "application/octet-stream")
            }
            path[0] == "transactions" && method == "GET" ->
                transactions[path[1]]?.let { respondJson(x, 200, gson.toJson(it)) } ?: respond(x, 404, "")
            path[0] == "session" -> session(x, method, path)
            path[0] == "resources" -> resource(x, method, path)
            else -> respond(x, 404, "")
        }
    }

    private fun resource(x: HttpExchange, method: String, path: List<String>) {
        if (path.size == 1 || path[1] == "lpp") {
            if (method != "POST") return respond(x, 405, "")
            val parts = multipart(x)
            val file = parts["fileStream"] ?: return respond(x, 400, "fileStream missing")
            val extMetadata = parts["extMetadata"]?.body?.toString(Charsets.UTF_8).orEmpty()
            val id = UUID.randomUUID().toString()
            val resource = Resource(file.body, file.contentType, file.fileName, path.size > 1)
            if (extMetadata.isNotBlank()) {
                resource.previewId = JsonParser.parseString(extMetadata).asJsonObject["defaultPreview"]
                    ?.takeIf { !it.isJsonNull }?.asString?.takeIf { it != "null" }
            }
            resources[id] = resource
            val transactionId = UUID.randomUUID().toString()
            transactions[transactionId] = "processed"
            x.responseHeaders.add("x-norletor-transaction-id", transactionId)
            x.responseHeaders.add(if (resource.isLesson) "x-norletor-content-id" else "content-id", id)
            return respond(x, 201, "")
        }
        val resource = resources[path[1]] ?: return respond(x, 404, "")
        when {
            path.size == 2 && method == "DELETE" -> resources.remove(path[1])
            path.size == 3 && path[2] == "metadata" && method == "GET" -> {
                val metadata = JsonObject()
                val base = LocalServer.url() + "/v2/files/"
                metadata.add(if (resource.isLesson) "lessonPersistDoc" else "rawResourceUrl", urlInfo(base + path[1]))
                resource.previewId?.takeIf { resources.containsKey(it) }?.let { metadata.add("defaultPreviewUrl", urlInfo(base + it)) }
                return respondJson(x, 200, metadata.toString())
            }
            path.size == 3 && path[2] == "defaultPreview" && method == "PUT" -> resource.previewRefreshes++
            path.size == 3 && path[2] == "pages" && method == "PUT" ->
                resource.pageUpdates.add(x.requestBody.readBytes().toString(Charsets.UTF_8))
            path.size == 4 && path[2] == "link" && method == "POST" -> {
                if (!resources.containsKey(path[3])) return respond(x, 404, "")
                resource.parents.add(path[3])
            }
            else -> return respond(x, 404, "")
        }
        respond(x, 200, "")
    }

    private fun session(x: HttpExchange, method: String, path: List<String>) {
        if (path.size == 1 && method == "POST") {
            val id = JsonParser.parseString(x.requestBody.readBytes().toString(Charsets.UTF_8)).asJsonObject["sessionId"].asString
            sessions.putIfAbsent(id, mutableSetOf())
            return respond(x, 201, "")
        }
        val session = sessions[path[1]] ?: return respond(x, 404, "")
        when {
            path.size == 2 && method == "GET" -> respondJson(x, 200, gson.toJson(mapOf("sessionId" to path[1])))
            path.size == 4 && path[3] == "link" && method == "POST" -> {
                JsonParser.parseString(x.requestBody.readBytes().toString(Charsets.UTF_8)).asJsonArray
                    .forEach { session.add(it.asJsonObject["contentId"].asString) }
                respond(x, 200, "")
            }
            path.size >= 4 && path[3] == "upload" -> {
                val file = multipart(x)["fileStream"] ?: return respond(x, 400, "fileStream missing")
                val id = if (path.size == 5 && method == "PUT") path[4] else UUID.randomUUID().toString()
                if (path.size == 5 && !resources.containsKey(id)) return respond(x, 404, "")
                // Content Services makes a preview of each uploaded resource: here the file is its own
                resources[id] = Resource(file.body, file.contentType, file.fileName, false, previewId = id)
                session.add(id)
                x.responseHeaders.add("content-id", id)
                respond(x, if (path.size == 5) 200 else 201, "")
            }
            else -> respond(x, 404, "")
        }
    }

    private fun widgets(x: HttpExchange, method: String, path: List<String>, query: Map<String, List<String>>) {
        val catalogue = JsonParser.parseString(File(dataDir, "widgets.json").readText()).asJsonArray.map { widgetJson(it.asJsonObject) }
        when {
            path.size == 1 && method == "GET" -> {
                val matches = catalogue.filter { widget ->
                    query["packageName"]?.all { it == widget["packageName"].asString } != false &&
                            query["title"]?.all { widget["title"].asString.contains(it, ignoreCase = true) } != false
                }
                val from = query["nextPageToken"]?.firstOrNull()?.toIntOrNull() ?: 0
                val page = JsonObject()
                page.add("data", JsonArray().apply { matches.drop(from).take(PAGE_SIZE).forEach { add(it) } })
                if (from + PAGE_SIZE < matches.size) page.addProperty("nextPageToken", (from + PAGE_SIZE).toString())
                respondJson(x, 200, page.toString())
            }
            path.size == 2 && path[1] == "templates" && method == "GET" -> {
                val page = JsonObject()
                page.add("data", JsonArray().apply { templates.values.sortedBy { it["title"].asString }.forEach { add(it) } })
                page.addProperty("numWidgetsAdded", templates.size)
                respondJson(x, 200, page.toString())
            }
            path.size == 2 && path[1] == "templates" && method == "POST" -> {
                val parts = multipart(x)
                val template = JsonParser.parseString(parts["metadata"]?.body?.toString(Charsets.UTF_8) ?: "{}").asJsonObject
                template.addProperty("id", UUID.randomUUID().toString())
                parts["configuration"]?.let { template.addProperty("store", it.body.toString(Charsets.UTF_8)) }
                templates[template["id"].asString] = template
                respondJson(x, 201, template.toString())
            }
            path.size == 3 && path[1] == "templates" && method == "DELETE" ->
                respond(x, if (templates.remove(path[2]) != null) 200 else 404, "")
            path.size == 3 && path[1] == "templates" && method == "PUT" -> {
                val template = templates[path[2]] ?: return respond(x, 404, "")
                JsonParser.parseString(x.requestBody.readBytes().toString(Charsets.UTF_8)).asJsonObject["title"]
                    ?.takeIf { !it.isJsonNull }?.let { template.addProperty("title", it.asString) }
                respond(x, 200, "")
            }
            path.size == 2 && method == "GET" -> {
                val widget = catalogue.firstOrNull { it["widgetId"].asString == path[1] } ?: return respond(x, 404, "")
                respondJson(x, 200, widget.toString())
            }
            path.size == 3 && path[2] == "thumbnail" && method == "GET" -> {
                // the newest package's placeholder picture
                val widget = catalogue.firstOrNull { it["widgetId"].asString == path[1] } ?: return respond(x, 404, "")
                val picture = File(dataDir, "widgets/${widget["packageName"].asString}").listFiles()?.maxOrNull()
                    ?.let { File(it, "metadata/placeholder.png") }?.takeIf { it.isFile } ?: return respond(x, 404, "")
                respond(x, 200, picture.readBytes(), "image/png")
            }
            path.size == 4 && path[1] == "packages" && method == "GET" -> {
                val dir = File(dataDir, "widgets/${path[2]}/${path[3].removeSuffix(".zip")}")
                if (!dir.isDirectory) return respond(x, 404, "")
                respond(x, 200, zip(dir), "application/zip")
            }
            else -> respond(x, 404, "")
        }
    }

    /** A widget of the catalogue with the packages found in its data folder. */
    private fun widgetJson(widget: JsonObject): JsonObject {
        val packageName = widget["packageName"].asString
        val packages = JsonArray()
        File(dataDir, "widgets/$packageName").listFiles()?.sorted()?.forEach { version ->
            packages.add(JsonObject().apply {
                addProperty("version", version.name)
                addProperty("packageUrl", "${LocalServer.url()}/v2/widgets/packages/$packageName/${version.name}.zip")
            })
        }
        return widget.deepCopy().apply {
            add("widgetPackages", packages)
            addProperty("thumbnailUrl", "${LocalServer.url()}/v2/widgets/${widget["widgetId"].asString}/thumbnail")
        }
    }

    private fun zip(dir: File): ByteArray {
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { zip ->
            dir.walk().filter { it.isFile }.sortedBy { it.path }.forEach { file ->
                zip.putNextEntry(ZipEntry(file.relativeTo(dir).invariantSeparatorsPath))
                file.inputStream().use { it.copyTo(zip) }
                zip.closeEntry()
            }
        }
        return bytes.toByteArray()
    }

    private fun urlInfo(url: String): JsonElement = JsonObject().apply { addProperty("url", url) }

    private fun queryOf(x: HttpExchange): Map<String, List<String>> =
        x.requestURI.rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }.map {
            val (key, value) = (it.split("=", limit = 2) + "").take(2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }.groupBy({ it.first }, { it.second })

    /** The parts of a multipart/form-data body, by name. */
    private fun multipart(x: HttpExchange): Map<String, Part> {
        val boundary = x.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
            ?: return emptyMap()
        val body = x.requestBody.readBytes()
        val text = String(body, Charsets.ISO_8859_1)
        return text.split("--$boundary").drop(1).dropLast(1).mapNotNull { chunk ->
            val headerEnd = chunk.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: return@mapNotNull null
            val headers = chunk.substring(0, headerEnd).trim().lines().associate {
                it.substringBefore(":").trim().lowercase() to it.substringAfter(":").trim()
            }
            val disposition = headers["content-disposition"].orEmpty()
            val name = Regex("""\bname="([^"]*)"""").find(disposition)?.groupValues?.get(1) ?: return@mapNotNull null
            val fileName = Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1)
            val content = chunk.substring(headerEnd + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            Part(name, fileName, headers["content-type"], content)
        }.associateBy { it.name }
    }

    private fun respondJson(x: HttpExchange, code: Int, json: String) =
        respond(x, code, json.toByteArray(), "application/json")

    private fun respond(x: HttpExchange, code: Int, text: String) = respond(x, code, text.toByteArray(), "text/plain")

    private fun respond(x: HttpExchange, code: Int, body: ByteArray, type: String) {
        x.responseHeaders.add("Content-Type", type)
        if (body.isEmpty()) {
            x.sendResponseHeaders(code, -1)
        } else {
            x.sendResponseHeaders(code, body.size.toLong())
            x.responseBody.use { it.write(body) }
        }
        x.close()
    }
}
