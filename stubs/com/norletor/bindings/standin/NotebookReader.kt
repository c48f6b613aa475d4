// A stand-in for the native whiteboard engine's notebook reader, which can't be had here. It opens a
// .notebook file (a zip: imsmanifest.xml and one SVG file a page), extracts it to the working
// directory and turns each page's SVG elements into v1 records: images, text, paths and polylines
// (ink), rectangles, ellipses, lines and groups (the foreground group's children each on their own; a "cdc"
// group is the picture of an add-on widget, with the widget's web record: its type, version, data and package),
// and reads the page background (a colour, or an image through a defs pattern) and canvas bounds that the
// app writes. Elements it does not know are left out.
package com.norletor.bindings.standin

import com.norletor.bindings.cwbdocument.Pen
import com.norletor.bindings.cwbdocument.UuidProvider
import com.norletor.bindings.cwbdocument.UuidProviderImpl
import com.norletor.bindings.notebookdocument.IPageFactory
import com.norletor.bindings.notebookdocument.PageGroupsDescriptor
import com.norletor.bindings.notebookdocument.PageLayer
import com.norletor.bindings.smartgraphictypes.SizeD
import org.w3c.dom.Element
import java.io.File
import java.io.StringWriter
import java.util.UUID
import java.util.zip.ZipFile
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult

class NotebookReader(private val uuidProvider: UuidProvider?) {
    var lastError = ""
        private set
    private var directory: File? = null
    private var title = ""
    private val groups = ArrayList<Triple<String, String, List<String>>>()
    private val pageIds = HashMap<String, UUID>()
    /** Image resources by id: the extracted file's path. */
    private val resources = LinkedHashMap<String, String>()
    val imageCache = Handles.add(com.norletor.bindings.notebookdocument.Base64EncodedImageCache())
    /** The web records of the page being loaded. */
    private val webRecords = ArrayList<com.norletor.bindings.notebookdocument.common.v1.WebRecord>()

    val isOpen get() = directory != null

    fun open(file: String, workingDirectory: String): Boolean = try {
        val dir = File(workingDirectory).apply { mkdirs() }
        ZipFile(file).use { zip ->
            for (entry in zip.entries()) {
                val out = File(dir, entry.name)
                if (!out.canonicalPath.startsWith(dir.canonicalPath)) continue
                if (entry.isDirectory) { out.mkdirs(); continue }
                out.parentFile?.mkdirs()
                zip.getInputStream(entry).use { input -> out.outputStream().use { input.copyTo(it) } }
            }
        }
        directory = dir
        title = titleOf(file, dir)
        readManifest(dir)
        true
    } catch (e: Exception) {
        lastError = e.toString()
        false
    }

    fun close() {
        directory = null
    }

    fun title() = title

    fun previewPath(): String = directory?.let { File(it, "preview.png") }?.takeIf { it.exists() }?.path ?: ""

    fun pageGroups() = PageGroupsDescriptor(groups.map { UUID.nameUUIDFromBytes(it.first.toByteArray()).toString() }, groups.map { it.second }, groups.map { it.third.size })

    private fun pageFile(group: Int, page: Int) = File(directory, groups[group].third[page])

    fun pageSvgSize(group: Int, page: Int) = pageFile(group, page).length()

    /**
     * A page keeps one id while the notebook is open: the one that the UuidProvider's saved pairs give its file
     * name (a lesson reopened with its saved state), else a new one that the UuidProvider learns.
     */
    fun pageId(group: Int, page: Int): String {
        val name = groups[group].third[page]
        val saved = uuidProvider?.saveState()?.lineSequence()?.firstOrNull { it.substringAfter('=') == File(name).name }
        return pageIds.getOrPut(name) {
            saved?.let { UUID.fromString(it.substringBefore('=')) } ?: UUID.randomUUID().also { uuidProvider?.registerUuidAndNotebookId(it, File(name).name) }
        }.toString()
    }

    fun resource(identifier: String): String = resources[identifier] ?: File(directory, identifier).takeIf { it.exists() }?.path ?: ""

    fun isUnsupportedResource(identifier: String) = resource(identifier).isEmpty()

    fun loadedResources(into: MutableMap<String, String>): Boolean {
        into.putAll(resources)
        return true
    }

    private fun parse(file: File) = DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }.newDocumentBuilder().parse(file)

    private fun titleOf(file: String, dir: File): String {
        val manifest = File(dir, "imsmanifest.xml")
        if (manifest.exists()) {
            val titles = parse(manifest).getElementsByTagNameNS("*", "title")
            if (titles.length > 0 && titles.item(0).textContent.isNotBlank()) return titles.item(0).textContent.trim()
        }
        return File(file).nameWithoutExtension
    }

    /** Page groups come from the manifest's "pagegroups" organization; without one, all page SVGs make one group. */
    private fun readManifest(dir: File) {
        groups.clear()
        val manifest = File(dir, "imsmanifest.xml")
        if (manifest.exists()) {
            val doc = parse(manifest)
            val resourcesById = HashMap<String, List<String>>()
            val res = doc.getElementsByTagNameNS("*", "resource")
            for (i in 0 until res.length) {
                val r = res.item(i) as Element
                val files = r.getElementsByTagNameNS("*", "file")
                resourcesById[r.getAttribute("identifier")] =
                    (0 until files.length).map { (files.item(it) as Element).getAttribute("href") }.filter { it.endsWith(".svg") }
                        .ifEmpty { listOfNotNull(r.getAttribute("href").takeIf { it.endsWith(".svg") }) }
            }
            val orgs = doc.getElementsByTagNameNS("*", "organization")
            for (i in 0 until orgs.length) {
                val org = orgs.item(i) as Element
                if (org.getAttribute("id") != "pagegroups" && org.getAttribute("identifier") != "pagegroups") continue
                val items = org.getElementsByTagNameNS("*", "item")
                for (j in 0 until items.length) {
                    val item = items.item(j) as Element
                    val pages = resourcesById[item.getAttribute("identifierref")].orEmpty()
                    val itemTitle = item.getElementsByTagNameNS("*", "title").let { if (it.length > 0) it.item(0).textContent.trim() else "" }
                    groups += Triple(item.getAttribute("identifier").ifEmpty { "group$j" }, itemTitle, pages)
                }
            }
        }
        if (groups.isEmpty()) {
            val pages = dir.walk().filter { it.isFile && it.extension == "svg" }.map { it.relativeTo(dir).path }
                .sortedWith(compareBy({ it.filter(Char::isDigit).toIntOrNull() ?: 0 }, { it })).toList()
            groups += Triple("group0", "", pages)
        }
    }

    fun loadPage(group: Int, page: Int, layer: PageLayer, factory: IPageFactory, backReferences: Boolean): Boolean = try {
        val svg = parse(pageFile(group, page)).documentElement
        val width = svg.getAttribute("width").toDoubleOrNull() ?: 800.0
        val height = svg.getAttribute("height").toDoubleOrNull() ?: 600.0
        val pageTitle = svg.getElementsByTagNameNS("*", "title").let { if (it.length > 0) it.item(0).textContent else "" }
        val pageData = PageData(1).apply {
            id = UUID.fromString(pageId(group, page))
            title = pageTitle
            size = SizeD(width, height)
        }
        val style = PageStyleData(1).apply { background = pageBackground(svg) ?: com.norletor.bindings.cwbdocument.SolidBrush(-1) }
        pageData.styleId = style.id
        factory.readTitle(pageTitle)
        factory.readSize(width, height)
        val canvas = listOf("left", "top", "right", "bottom").map { svg.getAttribute("canvas$it").toDoubleOrNull() }
        if (canvas.all { it != null }) factory.readCanvasBounds(canvas[0]!!, canvas[1]!!, canvas[2]!!, canvas[3]!!)
        else factory.readCanvasBounds(0.0, 0.0, width, height)
        factory.readPageRecord(Handles.add(pageData))
        factory.readPageStyleRecord(Handles.add(style))
        webRecords.clear()
        for (element in children(svg)) {
            if (isPageBackground(element)) continue
            val background = element.getAttribute("class").contains("background", true) || element.getAttribute("id").contains("background", true)
            val isLayerGroup = background || element.getAttribute("class") == "foreground"
            val records = if (isLayerGroup && element.localName == "g") children(element).mapNotNull { record(it, backReferences) }
            else listOfNotNull(record(element, backReferences))
            for (r in records) {
                if (background && layer != PageLayer.Foreground) factory.readBackgroundRecord(Handles.add(r))
                else if (!background && layer != PageLayer.Background) factory.readForegroundRecord(Handles.add(r))
            }
        }
        if (layer != PageLayer.Background) webRecords.forEach(factory::readWebRecord)
        true
    } catch (e: Exception) {
        lastError = e.toString()
        false
    }

    /** A background group holding one whole-page rect: the page style's colour, or its image through a defs pattern. */
    private fun isPageBackground(e: Element) = e.localName == "g" && e.getAttribute("class") == "background" &&
        children(e).singleOrNull()?.let { it.localName == "rect" && it.getAttribute("width") == "100%" } == true

    private fun pageBackground(svg: Element): com.norletor.bindings.cwbdocument.Brush? {
        val fill = children(svg).firstOrNull(::isPageBackground)?.let { children(it).single().getAttribute("fill") } ?: return null
        if (fill.startsWith("#")) return com.norletor.bindings.cwbdocument.SolidBrush(colour(fill))
        val patternId = Regex("url\\(#(.*)\\)").find(fill)?.groupValues?.get(1) ?: return null
        val pattern = svg.getElementsByTagNameNS("*", "pattern").let { p -> (0 until p.length).map { p.item(it) as Element } }
            .firstOrNull { it.getAttribute("id") == patternId } ?: return null
        val image = pattern.getElementsByTagNameNS("*", "image").item(0) as? Element ?: return null
        val href = image.getAttributeNS("http://www.w3.org/1999/xlink", "href").ifEmpty { image.getAttribute("xlink:href") }
        val imageId = UUID.nameUUIDFromBytes(href.toByteArray())
        resources[imageId.toString()] = File(directory, href).path
        return com.norletor.bindings.cwbdocument.ImageBrush(imageId.toString(), number(image, "width").toFloat(),
            number(image, "height").toFloat(), com.norletor.bindings.cwbdocument.ImageFillStyle.Repeat)
    }

    private fun children(e: Element) = (0 until e.childNodes.length).map { e.childNodes.item(it) }.filterIsInstance<Element>()

    private fun number(e: Element, name: String) = e.getAttribute(name).removeSuffix("px").toDoubleOrNull() ?: 0.0

    private fun numbers(s: String) = Regex("-?\\d+(\\.\\d+)?(e-?\\d+)?").findAll(s).map { it.value.toDouble() }.toList()

    private fun pen(e: Element) = Pen(colour(e.getAttribute("stroke")), e.getAttribute("stroke-width").toFloatOrNull() ?: 1f)

    private fun colour(value: String): Int = when {
        value.startsWith("#") && value.length == 7 -> (0xFF000000 or value.substring(1).toLong(16)).toInt()
        else -> 0xFF000000.toInt()
    }

    private fun xml(e: Element): String = StringWriter().also {
        TransformerFactory.newInstance().newTransformer().apply { setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes") }
            .transform(DOMSource(e), StreamResult(it))
    }.toString()

    /** The record of one SVG element, or null for an element the reader does not know. */
    private fun record(e: Element, backReferences: Boolean): AnnotationData? {
        val r: AnnotationData = when (e.localName) {
            "image" -> AnnotationData("image", 1).apply {
                size = SizeD(number(e, "width"), number(e, "height"))
                translate(number(e, "x"), number(e, "y"))
                val href = e.getAttributeNS("http://www.w3.org/1999/xlink", "href").ifEmpty { e.getAttribute("href") }
                val imageId = UUID.nameUUIDFromBytes(href.toByteArray())
                resources[imageId.toString()] = File(directory, href).path
                imageResourceIds += imageId
            }
            "text" -> AnnotationData("text", 1).apply {
                size = SizeD(number(e, "editwidth").takeIf { it > 0 } ?: number(e, "width"), number(e, "editheight").takeIf { it > 0 } ?: number(e, "height"))
                numbers(Regex("translate\\(([^)]*)\\)").find(e.getAttribute("transform"))?.groupValues?.get(1).orEmpty())
                    .let { if (it.size >= 2) translate(it[0], it[1]) }
                text = xml(e)
            }
            "path", "polyline" -> {
                val points = numbers(if (e.localName == "path") e.getAttribute("d") else e.getAttribute("points"))
                if (points.size < 2) return null
                val xs = points.filterIndexed { i, _ -> i % 2 == 0 }
                val ys = points.filterIndexed { i, _ -> i % 2 == 1 }
                AnnotationData("ink", 1).apply {
                    size = SizeD(xs.max() - xs.min(), ys.max() - ys.min())
                    translate(xs.min(), ys.min())
                    path = e.getAttribute("d").ifEmpty { "M" + e.getAttribute("points") }
                    pen = pen(e)
                    inkPoints = points.mapIndexed { i, v -> if (i % 2 == 0) v - xs.min() else v - ys.min() }.toDoubleArray()
                }
            }
            "rect" -> AnnotationData("rectangle", 1).apply {
                size = SizeD(number(e, "width"), number(e, "height"))
                translate(number(e, "x"), number(e, "y"))
                pen = pen(e)
            }
            "ellipse", "circle" -> AnnotationData("ellipse", 1).apply {
                val rx = if (e.localName == "circle") number(e, "r") else number(e, "rx")
                val ry = if (e.localName == "circle") number(e, "r") else number(e, "ry")
                size = SizeD(2 * rx, 2 * ry)
                translate(number(e, "cx") - rx, number(e, "cy") - ry)
                pen = pen(e)
            }
            "line" -> AnnotationData("line", 1).apply {
                val (x1, y1, x2, y2) = listOf(number(e, "x1"), number(e, "y1"), number(e, "x2"), number(e, "y2"))
                size = SizeD(kotlin.math.abs(x2 - x1), kotlin.math.abs(y2 - y1))
                translate(minOf(x1, x2), minOf(y1, y2))
                pen = pen(e)
            }
            // an add-on widget's group is the widget's picture
            "g" -> children(e).firstOrNull { it.localName == "image" }?.takeIf { e.getAttribute("class") == "cdc" }?.let { record(it, false) }
                ?: AnnotationData("group", 1).apply {
                    children(e).mapNotNullTo(children) { record(it, backReferences) }
                    if (children.isEmpty()) return null
                }
            else -> return null
        }
        val notebookId = e.getAttributeNS("http://www.w3.org/XML/1998/namespace", "id").ifEmpty { e.getAttribute("xml:id") }
        if (notebookId.isNotEmpty()) {
            uuidProvider?.registerUuidAndNotebookId(r.id, notebookId)
            if (backReferences) r.properties["backReferenceId"] = notebookId
        }
        // an add-on widget: its record names its web record by the widgetId property; its source is the package that
        // the file's cdc folder holds, as a zip
        if (e.getAttribute("class") == "cdc" && notebookId.isNotEmpty()) {
            val type = e.getAttribute("cdc_type")
            val version = e.getAttribute("cdc_version")
            val source = File(directory, "cdc/widgets/$type/$version")
            val pack = File(directory, "cdc/widgets/$type/$version.zip")
            if (!pack.exists()) source.walk().filter { it.isFile }.forEach { ZipStandIn(pack.path).insertFile(it.relativeTo(source).path, it.path) }
            val store = File(directory, "cdc/annotationdata/$notebookId/store.json").takeIf { it.exists() }?.readText() ?: "{}"
            r.properties["widgetId"] = notebookId
            webRecords += com.norletor.bindings.notebookdocument.common.v1.WebRecord(pack.relativeTo(directory!!).path, notebookId, version, type, store, emptyMap(), emptyMap())
        }
        if (e.getAttribute("locked") == "true") r.lockState = 0x1F
        return r
    }

    companion object {
        fun forProvider(handle: Long) = NotebookReader(UuidProviderImpl.fromHandle(handle))

        /** The title of a notebook file without opening it for reading. */
        fun titleOfFile(file: String): String = try {
            ZipFile(file).use { zip ->
                zip.getEntry("imsmanifest.xml")?.let { entry ->
                    val doc = zip.getInputStream(entry).use { DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }.newDocumentBuilder().parse(it) }
                    doc.getElementsByTagNameNS("*", "title").let { if (it.length > 0) it.item(0).textContent.trim() else null }
                }
            }?.takeIf { it.isNotBlank() } ?: File(file).nameWithoutExtension
        } catch (e: Exception) {
            File(file).nameWithoutExtension
        }
    }
}
