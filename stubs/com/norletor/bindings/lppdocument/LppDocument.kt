// A stand-in for the native whiteboard engine's LPP converter, which can't be had here. It turns the
// stand-in's in-memory records into JSON and back (its own plain JSON form: the record's kind, id,
// size, transform, lock, properties, text, path, images and children), for the record version of
// the LPP version it is made for. A page style also gets its background in the form the notebook writer reads
// ("brush": a colour's channels, or an image's id and size).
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

    /** Reads a page style and its background annotations, whose handles are added to the list. */
    fun styleFromJson(json: String, annotationHandles: ArrayList<Long>): Long {
        val o = JSONObject(json)
        val style = PageStyleData(recordVersion).apply {
            id = UUID.fromString(o.getString("id"))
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
        return JSONObject().apply {
            put("type", a.type)
            put("id", a.id.toString())
            put("size", JSONArray(listOf(a.size.width, a.size.height)))
            put("transform", JSONArray(listOf(t.radians(), t.scaleX, t.scaleY, t.translationX, t.translationY)))
            put("lock", a.lockState)
            put("infiniteCloner", a.infiniteCloner)
            put("opacity", a.opacity.toDouble())
            put("zIndex", a.zIndex)
            put("flipped", JSONArray(listOf(a.flippedHorizontally, a.flippedVertically)))
            put("properties", JSONObject(a.properties as Map<*, *>))
            a.text?.let { put("text", it) }
            a.path?.let { put("path", it) }
            a.pen?.let { put("pen", JSONArray(listOf(it.color, it.width.toDouble()))) }
            a.brush?.let { put("brush", brushJson(it)) }
            put("images", JSONArray(a.imageResourceIds.map { it.toString() }))
            put("children", JSONArray(a.children.map { annotationJson(it) }))
        }
    }

    private fun annotationFrom(o: JSONObject): AnnotationData {
        val a = AnnotationData(o.getString("type"), 2)
        a.id = UUID.fromString(o.getString("id"))
        o.getJSONArray("size").let { a.size = SizeD(it.getDouble(0), it.getDouble(1)) }
        o.getJSONArray("transform").let {
            a.transform = RSTTransform(RotationType.Radians, it.getDouble(0), it.getDouble(1), it.getDouble(2), it.getDouble(3), it.getDouble(4))
        }
        a.lockState = o.optInt("lock")
        a.infiniteCloner = o.optBoolean("infiniteCloner")
        a.opacity = o.optDouble("opacity", 1.0).toFloat()
        a.zIndex = o.optDouble("zIndex", 0.0)
        o.optJSONArray("flipped")?.let { a.flippedHorizontally = it.getBoolean(0); a.flippedVertically = it.getBoolean(1) }
        o.optJSONObject("properties")?.let { p -> p.keys().forEach { a.properties[it] = p.getString(it) } }
        if (o.has("text")) a.text = o.getString("text")
        if (o.has("path")) a.path = o.getString("path")
        o.optJSONArray("pen")?.let { a.pen = Pen(it.getInt(0), it.getDouble(1).toFloat()) }
        o.optJSONObject("brush")?.let { a.brush = brushFrom(it) }
        o.optJSONArray("images")?.let { for (i in 0 until it.length()) a.imageResourceIds += UUID.fromString(it.getString(i)) }
        o.optJSONArray("children")?.let { for (i in 0 until it.length()) a.children += annotationFrom(it.getJSONObject(i)) }
        return convert(a, recordVersion)
    }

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
        is SolidBrush -> JSONObject().put("type", "Color").put("r", brush.color shr 16 and 0xFF)
            .put("g", brush.color shr 8 and 0xFF).put("b", brush.color and 0xFF)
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
}
