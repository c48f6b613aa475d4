// A stand-in for the native whiteboard engine, which can't be had here. It keeps the engine's
// records in memory: what the engine's native methods would hand out and read back. It draws nothing.
package com.norletor.bindings.standin

import com.norletor.bindings.cwbdocument.Brush
import com.norletor.bindings.cwbdocument.Pen
import com.norletor.bindings.cwbdocument.SolidBrush
import com.norletor.bindings.cwbdocument.animation.None
import com.norletor.bindings.cwbdocument.animation.ObjectAnimation
import com.norletor.bindings.smartgraphictypes.CenterPoint
import com.norletor.bindings.smartgraphictypes.PointD
import com.norletor.bindings.smartgraphictypes.RSTTransform
import com.norletor.bindings.smartgraphictypes.RectD
import com.norletor.bindings.smartgraphictypes.RotationType
import com.norletor.bindings.smartgraphictypes.SGTPointF
import com.norletor.bindings.smartgraphictypes.SizeD
import com.norletor.bindings.smartgraphictypes.SparseTransform
import com.norletor.bindings.smartgraphictypes.SparseTransformType
import com.norletor.bindings.smartgraphictypes.Transform
import com.norletor.bindings.smartgraphictypes.Transform3F
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.cos
import kotlin.math.sin

/** The engine's pointers: each names one object kept here until it is destroyed. */
object Handles {
    private val objects = ConcurrentHashMap<Long, Any>()
    private val next = AtomicLong(0x1000)

    fun add(o: Any): Long = next.incrementAndGet().also { objects[it] = o }

    @Suppress("UNCHECKED_CAST")
    fun <T> get(handle: Long): T =
        (objects[handle] ?: throw IllegalStateException("No engine object for handle $handle")) as T

    fun find(handle: Long): Any? = objects[handle]

    fun remove(handle: Long) {
        objects.remove(handle)
    }
}

/** What every record has: an id, a version and a copy of itself. */
abstract class RecordData(var version: Int) {
    var id: UUID = UUID.randomUUID()
    abstract fun copy(): RecordData
}

class PageStyleData(version: Int) : RecordData(version) {
    var background: Brush? = null

    override fun copy() = PageStyleData(version).also {
        it.id = id
        it.background = background?.makeCopy()
    }
}

class PageData(version: Int) : RecordData(version) {
    var title = ""
    var size = SizeD(800.0, 600.0)
    var styleId: UUID = UUID(0, 0)
    var background: Brush? = null
    var screenShade = RectD()
    var screenShadeBrush = SolidBrush(0xFF808080.toInt())
    var screenShadeVisible = false

    override fun copy() = PageData(version).also {
        it.id = id
        it.title = title
        it.size = SizeD(size.width, size.height)
        it.styleId = styleId
        it.background = background?.makeCopy()
        it.screenShade = RectD(screenShade)
        it.screenShadeBrush = screenShadeBrush
        it.screenShadeVisible = screenShadeVisible
    }
}

/**
 * An annotation: its kind ("ink", "text", "image", "ellipse", "rectangle", "group", ...), its own
 * size, the transform that places it, and what the kind holds (text, path, pen, brush, children).
 */
class AnnotationData(var type: String, version: Int) : RecordData(version) {
    var size = SizeD(0.0, 0.0)
    var transform: Transform = identityTransform(version)
    var center: PointD? = null
    var flippedHorizontally = false
    var flippedVertically = false
    val imageResourceIds = LinkedHashSet<UUID>()
    var infiniteCloner = false
    var lockState = 0
    var opacity = 1f
    val properties = LinkedHashMap<String, String>()
    var zIndex = 0.0
    var zIndexLong = 0L
    val children = ArrayList<AnnotationData>()
    var text: String? = null
    var path: String? = null
    var pen: Pen? = null
    var brush: Brush? = null
    var animation: ObjectAnimation = None()
    var inkPoints: DoubleArray = DoubleArray(0)

    private var ownHandle = 0L

    /** The pointer of this record when a parent hands it out as a child; the parent owns it. */
    fun childHandle(): Long {
        if (ownHandle == 0L) ownHandle = Handles.add(this)
        return ownHandle
    }

    override fun copy(): AnnotationData = AnnotationData(type, version).also {
        it.id = id
        it.size = SizeD(size.width, size.height)
        it.transform = copyTransform(transform)
        it.center = center?.copy()
        it.flippedHorizontally = flippedHorizontally
        it.flippedVertically = flippedVertically
        it.imageResourceIds += imageResourceIds
        it.infiniteCloner = infiniteCloner
        it.lockState = lockState
        it.opacity = opacity
        it.properties += properties
        it.zIndex = zIndex
        it.zIndexLong = zIndexLong
        children.mapTo(it.children) { c -> c.copy() }
        it.text = text
        it.path = path
        it.pen = pen
        it.brush = brush?.makeCopy()
        it.animation = animation
        it.inkPoints = inkPoints.copyOf()
    }

    /** The record's own box before its transform: its size, or its children's bounds for a group. */
    fun localBox(): RectD =
        if (children.isNotEmpty() && size.width == 0.0 && size.height == 0.0) {
            RectD().also { box -> children.forEach { box.union(it.bounds()) } }
        } else RectD(0.0, 0.0, size.width, size.height)

    /** The axis-aligned box of the record's transformed corners. */
    fun bounds(): RectD {
        val box = localBox()
        val corners = listOf(box.left to box.top, box.right to box.top, box.left to box.bottom, box.right to box.bottom)
            .map { (x, y) -> apply(box, x, y) }
        return RectD(corners.minOf { it.x }, corners.minOf { it.y }, corners.maxOf { it.x }, corners.maxOf { it.y })
    }

    /** A point of the record's own box on the canvas. */
    fun toCanvas(x: Double, y: Double): PointD = apply(localBox(), x, y)

    /** The ink strokes of the record and its children, each as x, y pairs of canvas points. */
    fun strokes(): List<DoubleArray> {
        val own = if (inkPoints.isEmpty()) emptyList() else listOf(DoubleArray(inkPoints.size).also { out ->
            for (i in inkPoints.indices step 2) {
                val p = toCanvas(inkPoints[i], inkPoints[i + 1])
                out[i] = p.x
                out[i + 1] = p.y
            }
        })
        val box = localBox()
        return own + children.flatMap { it.strokes() }.map { stroke ->
            DoubleArray(stroke.size).also { out ->
                for (i in stroke.indices step 2) {
                    val p = apply(box, stroke[i], stroke[i + 1])
                    out[i] = p.x
                    out[i + 1] = p.y
                }
            }
        }
    }

    private fun apply(box: RectD, x: Double, y: Double): PointD = when (val t = transform) {
        is RSTTransform -> turn(x, y, box.centerX(), box.centerY(), t.scaleX, t.scaleY, t.radians(), t.translationX, t.translationY)
        is SparseTransform -> {
            val pivot = (t.rotationPoint as? SGTPointF)?.let { PointD(it.x.toDouble(), it.y.toDouble()) } ?: box.center()
            turn(x, y, pivot.x, pivot.y, t.scaleX.toDouble(), t.scaleY.toDouble(), t.rotationRadians.toDouble(),
                t.translationX.toDouble(), t.translationY.toDouble())
        }
        is Transform3F -> t.data.let { d -> PointD(d[0] * x + d[1] * y + d[2], d[3] * x + d[4] * y + d[5]) }
        else -> PointD(x, y)
    }

    private fun turn(x: Double, y: Double, cx: Double, cy: Double, sx: Double, sy: Double, angle: Double, tx: Double, ty: Double): PointD {
        val dx = (x - cx) * sx
        val dy = (y - cy) * sy
        return PointD(cx + dx * cos(angle) - dy * sin(angle) + tx, cy + dx * sin(angle) + dy * cos(angle) + ty)
    }

    /** Everything the record holds, to tell whether two states of it differ. */
    fun signature(): String = listOf(
        type, id, size, describe(transform), center, flippedHorizontally, flippedVertically, imageResourceIds, infiniteCloner,
        lockState, opacity, properties, zIndex, zIndexLong, text, path, pen, brush?.javaClass, animation.javaClass,
        children.map { it.signature() }
    ).joinToString("|")

    /** Scales the record by s about the canvas point (px, py). */
    fun scaleAbout(px: Double, py: Double, s: Double) {
        val c = bounds().center()
        val moveX = px + (c.x - px) * s - c.x
        val moveY = py + (c.y - py) * s - c.y
        when (val t = transform) {
            is RSTTransform -> { t.scaleX *= s; t.scaleY *= s }
            is SparseTransform -> { t.scaleX *= s.toFloat(); t.scaleY *= s.toFloat() }
            is Transform3F -> for (i in listOf(0, 1, 3, 4)) t.data[i] *= s.toFloat()
        }
        val after = bounds().center()
        translate(c.x + moveX - after.x, c.y + moveY - after.y)
    }

    fun translate(dx: Double, dy: Double) {
        when (val t = transform) {
            is RSTTransform -> { t.translationX += dx; t.translationY += dy }
            is SparseTransform -> { t.translationX += dx.toFloat(); t.translationY += dy.toFloat() }
            is Transform3F -> { t.data[2] += dx.toFloat(); t.data[5] += dy.toFloat() }
        }
    }

    companion object {
        fun identityTransform(version: Int): Transform =
            if (version == 1) SparseTransform(0f, 0f, 1f, 1f, 0f, CenterPoint.getInstance(), CenterPoint.getInstance(), SparseTransformType.Notebook)
            else RSTTransform(RotationType.Radians, 0.0, 1.0, 1.0, 0.0, 0.0)

        fun describe(t: Transform): String = when (t) {
            is RSTTransform -> "rst ${t.rotationType} ${t.rotation} ${t.scaleX} ${t.scaleY} ${t.translationX} ${t.translationY}"
            is SparseTransform -> "sparse ${t.translationX} ${t.translationY} ${t.scaleX} ${t.scaleY} ${t.rotationRadians}"
            is Transform3F -> "3f ${t.data.joinToString()}"
            else -> t.toString()
        }

        fun copyTransform(t: Transform): Transform = when (t) {
            is RSTTransform -> RSTTransform(t)
            is SparseTransform -> SparseTransform(t)
            is Transform3F -> Transform3F(t)
            else -> t
        }
    }
}

/** A list of annotation records, as the engine hands out a selection or a region's contents. */
class AnnotationListData(val records: MutableList<AnnotationData> = ArrayList(), val pageId: UUID? = null)

/** Any record's copy, under a new pointer. */
fun cloneRecord(handle: Long): Long = Handles.add(Handles.get<RecordData>(handle).copy())
