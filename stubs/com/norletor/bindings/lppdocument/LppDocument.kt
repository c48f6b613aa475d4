// A stand-in for the native whiteboard engine's LPP converter, which can't be had here. It turns the
// stand-in's in-memory records into JSON and back, for the record version of the LPP version it is
// made for. An annotation is written in the LPP form that the notebook writer reads (its LPP type,
// geometry, styles, structure, lock, properties and children) beside the stand-in's own fields (its
// kind, size, transform, text, path, pen, brush and images), which it reads back. A page style also
// gets its background in the form the notebook writer reads ("brush": a colour's channels, or an
// image's id and size).
package com.norletor.bindings.lppdocument

import com.norletor.bindings.cwbdocument.Brush
import com.norletor.bindings.cwbdocument.GradientBrush
import com.norletor.bindings.cwbdocument.ImageBrush
import com.norletor.bindings.cwbdocument.ImageFillStyle
import com.norletor.bindings.cwbdocument.Pen
import com.norletor.bindings.cwbdocument.SolidBrush
import com.norletor.bindings.smartgraphictypes.PointD
import com.norletor.bindings.smartgraphictypes.RSTTransform
import com.norletor.bindings.smartgraphictypes.RotationType
import com.norletor.bindings.smartgraphictypes.SizeD
import com.norletor.bindings.standin.AnnotationData
import com.norletor.bindings.standin.Handles
import com.norletor.bindings.standin.PageStyleData
import com.norletor.bindings.standin.convert
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

class LppDocument(lppVersion: LppVersion, private val base64CacheHandle: Long) {
    private val recordVersion = when (lppVersion) {
        LppVersion.V1_4 -> 1
        LppVersion.V2_0 -> 2
        LppVersion.V3_0 -> 3
    }

    /** The handle of a new record read from the JSON, or 0 when the JSON is no record. */
    fun recordHandleFromJson(json: String): Long =
        runCatching { Handles.add(annotationFrom(JSONObject(json))) }.getOrDefault(0L)

    /** Takes over the record of the handle and writes it as JSON. */
    fun jsonFromRecordHandle(handle: Long): String {
        val record = Handles.get<AnnotationData>(handle)
        Handles.remove(handle)
        return annotationJson(record).toString()
    }

    /** Reads a page style (a new one where the JSON names no id) and its background annotations, whose handles are added to the list. */
    fun styleFromJson(json: String, annotationHandles: ArrayList<Long>): Long {
        val o = JSONObject(json)
        val style = PageStyleData(recordVersion).apply {
            o.optString("id").ifEmpty { null }?.let { id = UUID.fromString(it) }
            background = o.optJSONObject("background")?.let(::brushFrom)
        }
        val annotations = o.optJSONArray("annotations") ?: JSONArray()
        for (i in 0 until annotations.length()) annotationHandles += Handles.add(annotationFrom(annotations.getJSONObject(i)))
        return Handles.add(style)
    }

    /** Takes over the style and annotation records of the handles and writes them as JSON. */
    fun jsonPageStyleFromAnnotations(styleHandle: Long, annotationHandles: ArrayList<Long>): String {
        val style = Handles.get<PageStyleData>(styleHandle)
        val json = JSONObject().put("id", style.id.toString())
        style.background?.let { json.put("background", brushJson(it)).put("brush", lppBrushJson(it)) }
        json.put("annotations", JSONArray(annotationHandles.map { annotationJson(Handles.get(it)) }))
        (annotationHandles + styleHandle).forEach(Handles::remove)
        return json.toString()
    }

    private fun annotationJson(source: AnnotationData): JSONObject {
        val a = convert(source, 2)
        val t = a.transform as RSTTransform
        val w = a.size.width
        val h = a.size.height
        return JSONObject().apply {
            put("type", LPP_TYPES[a.type] ?: a.type)
            put("kind", a.type)
            put("id", a.id.toString())
            put("size", JSONArray(listOf(w, h)))
            put("transform", JSONArray(listOf(t.radians(), t.scaleX, t.scaleY, t.translationX, t.translationY)))
            put("geometry", JSONObject().put("center", point(w / 2, h / 2)).put("transform", JSONObject().put("tx", t.translationX)
                .put("ty", t.translationY).put("sx", t.scaleX).put("sy", t.scaleY).put("r", JSONObject().put("type", "radians").put("angle", t.radians()))))
            put("lock", JSONObject().put("lockFlags", a.lockState))
            put("infiniteCloner", a.infiniteCloner)
            put("opacity", a.opacity.toDouble())
            put("zIndex", a.zIndex)
            put("flipped", JSONArray(listOf(a.flippedHorizontally, a.flippedVertically)))
            put("properties", JSONArray(a.properties.map { JSONObject().put(it.key, it.value) }))
            put("styles", JSONObject().put("opacity", a.opacity.toDouble()).apply {
                a.pen?.let { put("pen", JSONObject().put("stroke", lppColour(it.color, "Color")).put("width", it.width.toDouble()).put("isHighlighter", false)) }
                put("fill", (a.brush as? SolidBrush)?.let { lppColour(it.color, "Color") } ?: JSONObject().put("type", "none"))
                if (a.type == "line") put("line", JSONObject().put("lineJoin", "round"))
            })
            put("structure", when (a.type) {
                "ink", "path" -> JSONObject().put("inkPoints", JSONArray(a.inkPoints.toList().ifEmpty { pathPoints(a.path.orEmpty()) }))
                "text" -> JSONObject().put("xmlContent", a.text.orEmpty())
                "image" -> JSONObject().put("width", w).put("height", h).put("imageResourceId", a.imageResourceIds.firstOrNull()?.toString())
                "ellipse" -> JSONObject().put("center", point(w / 2, h / 2)).put("radiusX", w / 2).put("radiusY", h / 2)
                "line" -> JSONObject().put("startPoint", point(0.0, 0.0)).put("endPoint", point(w, h))
                "rectangle" -> JSONObject().put("commands", JSONArray(listOf("M" to point(0.0, 0.0), "L" to point(w, 0.0), "L" to point(w, h),
                    "L" to point(0.0, h), "L" to point(0.0, 0.0)).map { (c, p) -> JSONObject().put("letter", c).put("parameters", JSONArray(listOf(p.get("x"), p.get("y")))) }
                    + JSONObject().put("letter", "Z")))
                else -> JSONObject()
            })
            a.text?.let { put("text", it) }
            a.path?.let { put("path", it) }
            a.pen?.let { put("pen", JSONArray(listOf(it.color, it.width.toDouble()))) }
            a.brush?.let { put("brush", brushJson(it)) }
            put("images", JSONArray(a.imageResourceIds.map { it.toString() }))
            put("children", JSONArray(a.children.map { annotationJson(it) }))
        }
    }

    private fun annotationFrom(o: JSONObject): AnnotationData {
        val a = AnnotationData(o.getString("kind"), 2)
        a.id = UUID.fromString(o.getString("id"))
        o.getJSONArray("size").let { a.size = SizeD(it.getDouble(0), it.getDouble(1)) }
        o.getJSONArray("transform").let {
            a.transform = RSTTransform(RotationType.Radians, it.getDouble(0), it.getDouble(1), it.getDouble(2), it.getDouble(3), it.getDouble(4))
        }
        a.lockState = o.optJSONObject("lock")?.optInt("lockFlags") ?: 0
        a.infiniteCloner = o.optBoolean("infiniteCloner")
        a.opacity = o.optDouble("opacity", 1.0).toFloat()
        a.zIndex = o.optDouble("zIndex", 0.0)
        o.optJSONArray("flipped")?.let { a.flippedHorizontally = it.getBoolean(0); a.flippedVertically = it.getBoolean(1) }
        o.optJSONArray("properties")?.let { list ->
            for (i in 0 until list.length()) list.getJSONObject(i).let { p -> p.keys().forEach { a.properties[it] = p.getString(it) } }
        }
        if (o.has("text")) a.text = o.getString("text")
        if (o.has("path")) a.path = o.getString("path")
        o.optJSONArray("pen")?.let { a.pen = Pen(it.getInt(0), it.getDouble(1).toFloat()) }
        o.optJSONObject("brush")?.let { a.brush = brushFrom(it) }
        o.optJSONArray("images")?.let { for (i in 0 until it.length()) a.imageResourceIds += UUID.fromString(it.getString(i)) }
        o.optJSONArray("children")?.let { for (i in 0 until it.length()) a.children += annotationFrom(it.getJSONObject(i)) }
        return convert(a, recordVersion)
    }

    /** A path's points (its numbers as x, y pairs) in the record's own box, from the path's top left. */
    private fun pathPoints(path: String): List<Double> {
        val numbers = Regex("-?\\d+(\\.\\d+)?").findAll(path).map { it.value.toDouble() }.toList()
        val left = numbers.filterIndexed { i, _ -> i % 2 == 0 }.minOrNull() ?: 0.0
        val top = numbers.filterIndexed { i, _ -> i % 2 == 1 }.minOrNull() ?: 0.0
        return numbers.mapIndexed { i, v -> if (i % 2 == 0) v - left else v - top }
    }

    private fun point(x: Double, y: Double) = JSONObject().put("x", x).put("y", y)

    private fun lppColour(color: Int, type: String) =
        JSONObject().put("type", type).put("r", color shr 16 and 0xFF).put("g", color shr 8 and 0xFF).put("b", color and 0xFF)

    private fun brushJson(brush: Brush): JSONObject = when (brush) {
        is SolidBrush -> JSONObject().put("solid", brush.color)
        is ImageBrush -> JSONObject().put("image", brush.identifier()).put("width", brush.width().toDouble())
            .put("height", brush.height().toDouble()).put("fill", brush.fillStyle().name)
        is GradientBrush -> JSONObject().put("gradient", JSONArray(listOf(brush.color1, brush.color2))).put("kind", brush.gradientType().name)
        else -> JSONObject().put("solid", -1)
    }

    /** The background as the notebook writer reads a page style's brush: a colour's channels, or an image's id and size. */
    private fun lppBrushJson(brush: Brush): JSONObject = when (brush) {
        is ImageBrush -> JSONObject().put("type", "Image").put("imageResourceId", brush.identifier())
            .put("size", JSONObject().put("w", brush.width().toDouble()).put("h", brush.height().toDouble()))
        is SolidBrush -> lppColour(brush.color, "Color")
        else -> JSONObject().put("type", "Gradient")
    }

    private fun brushFrom(o: JSONObject): Brush = when {
        o.has("image") -> ImageBrush(o.getString("image"), o.getDouble("width").toFloat(), o.getDouble("height").toFloat(),
            ImageFillStyle.valueOf(o.getString("fill")))
        o.has("gradient") -> o.getJSONArray("gradient").let {
            GradientBrush(it.getInt(0), it.getInt(1), com.norletor.bindings.cwbdocument.GradientType.valueOf(o.getString("kind")))
        }
        else -> SolidBrush(o.getInt("solid"))
    }

    private companion object {
        /** The LPP annotation type of each kind of record the stand-in keeps. */
        val LPP_TYPES = mapOf("ink" to "InkAnnotation", "path" to "InkAnnotation", "text" to "TextAnnotation", "image" to "ImageAnnotation",
            "ellipse" to "EllipseAnnotation", "line" to "LineAnnotation", "rectangle" to "PathAnnotation", "group" to "GroupAnnotation")
    }
}
