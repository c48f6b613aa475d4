// A stand-in for the native whiteboard engine, which can't be had here: the annotation record
// functions that CwbAnnotationRecordHandle and CwbAnnotationRecordFactory call, working on the
// records that the stand-in keeps in memory (com.norletor.bindings.standin).
@file:JvmName("CwbAnnotationRecordHandleKt")

package com.norletor.bindings.cwbdocument

import com.norletor.bindings.cwbdocument.animation.ObjectAnimation
import com.norletor.bindings.smartgraphictypes.PointD
import com.norletor.bindings.smartgraphictypes.RSTTransform
import com.norletor.bindings.smartgraphictypes.RectD
import com.norletor.bindings.smartgraphictypes.SizeD
import com.norletor.bindings.smartgraphictypes.SparseTransform
import com.norletor.bindings.smartgraphictypes.Transform
import com.norletor.bindings.smartgraphictypes.Transform3F
import com.norletor.bindings.standin.AnnotationData
import com.norletor.bindings.standin.Handles
import java.util.UUID

private fun record(handle: Long): AnnotationData = Handles.get(handle)

private fun create(type: String, version: Int, init: AnnotationData.() -> Unit): Long =
    Handles.add(AnnotationData(type, version).apply(init))

internal fun createCompassAnnotationRecord(version: Int): Long = create("compass", version) { size = SizeD(300.0, 300.0) }

internal fun createEllipseAnnotationRecord(version: Int, radii: PointD, pen: Pen): Long =
    create("ellipse", version) { size = SizeD(radii.x, radii.y); this.pen = pen }

internal fun createGeodreieckAnnotationRecord(version: Int, size: SizeD): Long = create("geodreieck", version) { this.size = size }

internal fun createImageAnnotationRecord(version: Int, id: UUID, size: SizeD): Long =
    create("image", version) { this.size = size; imageResourceIds += id }

internal fun createPathAnnotationRecord(version: Int, path: String, pen: Pen): Long =
    create("path", version) { this.path = path; this.pen = pen; size = pathSize(path) }

internal fun createProtractorAnnotationRecord(version: Int): Long = create("protractor", version) { size = SizeD(400.0, 200.0) }

internal fun createRectangleAnnotationRecord(version: Int, size: SizeD, pen: Pen, brush: Brush?): Long =
    create("rectangle", version) { this.size = size; this.pen = pen; this.brush = brush }

internal fun createRulerAnnotationRecord(version: Int, size: SizeD): Long = create("ruler", version) { this.size = size }

internal fun createTextAnnotationRecord(version: Int, size: SizeD, semanticAnnotation: String): Long =
    create("text", version) { this.size = size; text = semanticAnnotation }

/** The extent of the numbers of an SVG path, taken as alternating x and y. */
private fun pathSize(path: String): SizeD {
    val numbers = Regex("-?\\d+(\\.\\d+)?").findAll(path).map { it.value.toDouble() }.toList()
    val xs = numbers.filterIndexed { i, _ -> i % 2 == 0 }
    val ys = numbers.filterIndexed { i, _ -> i % 2 == 1 }
    if (ys.isEmpty()) return SizeD(0.0, 0.0)
    return SizeD(xs.max() - xs.min(), ys.max() - ys.min())
}

internal fun getAnimation(handle: Long, version: Int): ObjectAnimation = record(handle).animation

internal fun setAnimation(handle: Long, version: Int, animation: ObjectAnimation) {
    record(handle).animation = animation
}

internal fun getBounds(handle: Long, version: Int): RectD = record(handle).bounds()

internal fun getCenter(handle: Long, version: Int): PointD? = record(handle).center?.copy()

internal fun setCenter(handle: Long, version: Int, x: Double, y: Double) {
    record(handle).center = PointD(x, y)
}

internal fun clearCenter(handle: Long, version: Int) {
    record(handle).center = null
}

internal fun getChildren(handle: Long, version: Int): LongArray =
    record(handle).children.map { it.childHandle() }.toLongArray()

internal fun getFlippedHorizontally(handle: Long, version: Int) = record(handle).flippedHorizontally

internal fun setFlippedHorizontally(handle: Long, version: Int, value: Boolean) {
    record(handle).flippedHorizontally = value
}

internal fun getFlippedVertically(handle: Long, version: Int) = record(handle).flippedVertically

internal fun setFlippedVertically(handle: Long, version: Int, value: Boolean) {
    record(handle).flippedVertically = value
}

internal fun getImageResourceIds(handle: Long, version: Int): Set<UUID> = record(handle).imageResourceIds.toSet()

internal fun resetImageResourceIds(handle: Long, version: Int) {
    fun reset(r: AnnotationData) {
        r.imageResourceIds.clear()
        r.children.forEach(::reset)
    }
    reset(record(handle))
}

internal fun getIsInfiniteCloner(handle: Long, version: Int) = record(handle).infiniteCloner

internal fun setIsInfiniteCloner(handle: Long, version: Int, value: Boolean) {
    record(handle).infiniteCloner = value
}

internal fun getLockState(handle: Long, version: Int): Int = record(handle).lockState

internal fun setLockState(handle: Long, version: Int, state: Int) {
    record(handle).lockState = state
}

internal fun getOpacity(handle: Long, version: Int) = record(handle).opacity

internal fun setOpacity(handle: Long, version: Int, value: Float) {
    record(handle).opacity = value
}

internal fun getProperties(handle: Long, version: Int): Map<String, String> = LinkedHashMap(record(handle).properties)

internal fun setProperties(handle: Long, version: Int, value: Map<String, String>) {
    record(handle).properties.apply { clear(); putAll(value) }
}

internal fun getProperty(handle: Long, version: Int, key: String): String? = record(handle).properties[key]

/** A null value removes the property. */
internal fun setProperty(handle: Long, version: Int, key: String, value: String?) {
    record(handle).properties.apply { if (value == null) remove(key) else put(key, value) }
}

internal fun getTransform(handle: Long, version: Int): Transform = AnnotationData.copyTransform(record(handle).transform)

internal fun setRstTransform(handle: Long, version: Int, value: RSTTransform) {
    record(handle).transform = RSTTransform(value)
}

internal fun setSparseTransform(handle: Long, version: Int, value: SparseTransform) {
    record(handle).transform = SparseTransform(value)
}

internal fun setTransform3F(handle: Long, version: Int, value: Transform3F) {
    record(handle).transform = Transform3F(value)
}

internal fun getZIndex(handle: Long, version: Int) = record(handle).zIndex

internal fun setZIndex(handle: Long, version: Int, value: Double) {
    record(handle).zIndex = value
}

internal fun getZIndexLong(handle: Long, version: Int) = record(handle).zIndexLong

internal fun setZIndexLong(handle: Long, version: Int, value: Long) {
    record(handle).zIndexLong = value
}

internal fun translate(handle: Long, version: Int, tx: Double, ty: Double) = record(handle).translate(tx, ty)
