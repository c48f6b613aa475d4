// A stand-in for the handwriting recognition SDK's engine, which can't be had here. It takes ink and
// keeps it, but it has no recognition resources: its exports recognize nothing (an empty JSON object,
// and no image file is written).
package com.evtatec.iink

import com.evtatec.iink.graphics.LineCap
import com.evtatec.iink.graphics.LineJoin

enum class MimeType { TEXT, JIIX, MATHML, SVG, PNG }

/** The SDK's settings, kept by name. */
class Configuration {
    val values = LinkedHashMap<String, Any>()
    fun setBoolean(key: String, value: Boolean) { values[key] = value }
    fun setString(key: String, value: String) { values[key] = value }
    fun setStringArray(key: String, value: Array<String>) { values[key] = value.toList() }
    fun setNumber(key: String, value: Number) { values[key] = value }
}

class ContentPart(val type: String) {
    fun close() {}
}

class ContentPackage(val name: String) {
    private val parts = ArrayList<ContentPart>()
    fun createPart(type: String) = ContentPart(type).also { parts += it }
    fun removePart(part: ContentPart) { parts -= part }
    fun close() = parts.clear()
}

class Renderer(val xdpi: Float, val ydpi: Float) {
    fun close() {}
}

class ConversionState(val name: String)

/** One point of a stroke, as the pen goes down, moves and goes up. */
class PointerEvent {
    var type = "down"
        private set
    var x = 0f
        private set
    var y = 0f
        private set
    /** When the point was made, in milliseconds. */
    var t = -1L

    private fun at(type: String, x: Float, y: Float) = apply { this.type = type; this.x = x; this.y = y }
    fun down(x: Float, y: Float) = at("down", x, y)
    fun move(x: Float, y: Float) = at("move", x, y)
    fun up(x: Float, y: Float) = at("up", x, y)
}

/** Draws exported images; the stand-in draws none. */
interface IImageDrawer

class Editor(val renderer: Renderer) {
    val configuration = Configuration()
    val strokes = ArrayList<PointerEvent>()
    private var part: ContentPart? = null

    fun setFontMetricsProvider(provider: Any) {}
    fun setViewSize(width: Int, height: Int) {}
    fun setTheme(theme: String) {}
    fun setPart(part: ContentPart?) { this.part = part }
    fun pointerEvents(events: Array<PointerEvent>, processGestures: Boolean) { strokes += events }
    fun getSupportedTargetConversionStates(block: Any?): Array<ConversionState> = arrayOf(ConversionState("DIGITAL_EDIT"))
    fun convert(block: Any?, state: ConversionState) {}
    fun waitForIdle() {}

    /** Nothing is recognized: an empty JSON object. */
    fun export_(block: Any?, mimeType: MimeType): String = "{}"

    /** No image is written. */
    fun export_(block: Any?, path: String?, mimeType: MimeType, drawer: IImageDrawer?) {}

    fun close() = strokes.clear()
}

class Engine private constructor(private val certificate: ByteArray) {
    val configuration = Configuration()

    fun createPackage(name: String) = ContentPackage(name)
    fun deletePackage(name: String) {}
    fun createRenderer(xdpi: Float, ydpi: Float, listener: Any?) = Renderer(xdpi, ydpi)
    fun createEditor(renderer: Renderer) = Editor(renderer)

    companion object {
        /** The version of the SDK this stand-in plays. */
        const val VERSION = "1.0"

        @JvmStatic
        fun create(certificate: ByteArray) = Engine(certificate)
    }
}
