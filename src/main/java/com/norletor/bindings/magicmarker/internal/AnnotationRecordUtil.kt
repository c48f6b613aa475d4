package com.norletor.bindings.magicmarker.internal

import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface

import com.norletor.bindings.cwbdocument.AnnotationRecordFactory
import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.cwbdocument.AnnotationRecordListHandle
import com.norletor.bindings.cwbdocument.CwbAnnotationRecordFactory
import com.norletor.bindings.cwbdocument.CwbAnnotationRecordHandle
import com.norletor.bindings.cwbdocument.EllipseParameters
import com.norletor.bindings.cwbdocument.ImageParameters
import com.norletor.bindings.cwbdocument.PathParameters
import com.norletor.bindings.cwbdocument.Pen
import com.norletor.bindings.cwbdocument.RecordVersion
import com.norletor.bindings.cwbdocument.RectangleParameters
import com.norletor.bindings.cwbdocument.TextParameters
import com.norletor.bindings.magicmarker.enums.AnnotationType
import com.norletor.bindings.magicmarker.enums.PenBehaviour
import com.norletor.bindings.magicmarker.enums.ShapeAnnotationType
import com.norletor.bindings.magicmarker.models.DoublePoint
import com.norletor.bindings.smartgraphictypes.PointD
import com.norletor.bindings.smartgraphictypes.RectD
import com.norletor.bindings.smartgraphictypes.SizeD
import com.norletor.bindings.whiteboard.IWorkspaceCoordinateMapper

import java.util.UUID
import java.util.Vector

/**
 * Wraps native annotation records through JNI. Every public method unwraps the handle's native
 * pointer and passes it to an external function of the same name. The factory is used only by the
 * create*Annotation methods.
 */
class AnnotationRecordUtil(val factory: AnnotationRecordFactory = CwbAnnotationRecordFactory()) {

    /**
     * Gets the [AnnotationType] of the annotation record that is associated with
     * the given, native [AnnotationRecordHandle].
     *
     * @param handle The handle of the native annotation record.
     * @return The [AnnotationType] that represents the attributes associated with the
     *         native annotation record.
     */
    fun getAnnotationType(handle: AnnotationRecordHandle): AnnotationType =
        AnnotationType.entries[getAnnotationType(handle.handle)]

    /**
     * Gets the [PenBehaviour] associated with the annotation that is
     * associated with the given, native [AnnotationRecordHandle].
     *
     * @param handle The handle of the native annotation record.
     * @return The [PenBehaviour] of the annotation.
     */
    fun getAnnotationPenBehaviour(handle: AnnotationRecordHandle): PenBehaviour =
        PenBehaviour.entries[getAnnotationPenBehaviour(handle.handle)]

    /**
     * Returns whether the given, native [AnnotationRecordHandle] corresponds to a group
     * of annotations which are all ink.
     *
     * @param handle The handle of the native annotation record.
     * @return Whether the [handle] refers to a group of ink-only annotations.
     */
    fun isInkOnlyGroup(handle: AnnotationRecordHandle): Boolean =
        isInkOnlyGroup(handle.handle)

    /**
     * @param annotations - A map of annotation Ids to their bounding rects in workspace coordinates.
     * @param pt - A location in workspace coordinates
     * @param thresholdX - The expansion margin on the 'x' axis.
     * @param thresholdY - The expansion margin on the 'y' axis.
     * @return The Id of the annotation whose bounding rect is near 'pt', or null.
     */
    fun annotationNearPoint(
        annotations: Map<UUID, RectD>,
        pt: DoublePoint,
        thresholdX: Double,
        thresholdY: Double,
    ): UUID? {
        // The first match in the map's iteration order wins, so when several rects are near, which
        // id comes back depends on the map's ordering. Edges are inclusive. For example, left 10,
        // right 20 and thresholdX 5 accept any x from 5 to 25.
        for ((id, boundingRect) in annotations) {
            if ((boundingRect.left - thresholdX) <= pt.x && (boundingRect.right + thresholdX) >= pt.x) {
                if ((boundingRect.top - thresholdY) <= pt.y && (boundingRect.bottom + thresholdY) >= pt.y) {
                    return id
                }
            }
        }
        // Returned for an empty map or when no rect is within the thresholds.
        return null
    }

    /**
     * @param annotations - A map of annotation Ids to their bounding rects (in workspace coordinates).
     * @param rect - An rectangle in workspace coordinates; it is expanded in place by the thresholds.
     * @param thresholdX - The expansion margin on the 'x' axis.
     * @param thresholdY - The expansion margin on the 'y' axis.
     * @return The Id of the annotation whose bounding rect intersects with the expanded 'rect', or null.
     */
    fun annotationWhichIntersects(
        annotations: Map<UUID, RectD>,
        rect: RectD,
        thresholdX: Double,
        thresholdY: Double
    ): UUID? {
        // This mutates the caller's rect, so calling twice with the same object widens it twice.
        // For example, (0,0,10,10) with thresholds 2 and 3 becomes (-2,-3,12,13).
        rect.inset(-thresholdX, -thresholdY)
        for ((id, boundingRect) in annotations) {
            // As above, the first intersecting entry in iteration order is returned.
            val overlap = RectD()
            overlap.set(boundingRect.left, boundingRect.top, boundingRect.right, boundingRect.bottom)
            if (overlap.intersect(rect)) {
                return id
            }
        }
        return null
    }

    /**
     * Gets all of the ink point strokes for the given, native [AnnotationRecordHandle].
     * This should only be called if the given annotation is determined to be ink-only
     * under the [isInkOnlyGroup] method.
     *
     * @param handle    The handle of the native annotation record.
     * @param mapper    The current [IWorkspaceCoordinateMapper] that maps pixel
     *                  coordinates to workspace coordinates, if applicable.
     * @return The Vector of point lists for the ink annotations in the group.
     */
    fun getInkPoints(
        handle: AnnotationRecordHandle,
        mapper: IWorkspaceCoordinateMapper?
    ): Vector<DoubleArray> {
        val result = Vector<DoubleArray>()
        // 0 means no specific child, where getChildInkPoints passes a child pointer. A null mapper
        // is sent as 0L. A null native result yields an empty Vector. Each element must be a
        // non-null DoubleArray, or the cast throws.
        getInkPoints(
            handle.handle,
            0,
            mapper?.nativeHandle ?: 0L
        )?.forEach { element ->
            result.add(element as DoubleArray)
        }
        return result
    }

    /** Builds an array of Ink point arrays from a composite annotation list,
     * when you need a point arrays from one of its children.
     *
     * @param parent   The annotation group to gather stroke points from.
     * @param child    The child handle of interest, that we may
     *                 want to inspect specifically.
     * @param mapper   The [IWorkspaceCoordinateMapper] to use.
     */
    fun getChildInkPoints(parent: AnnotationRecordHandle,
                          child: AnnotationRecordHandle,
                          mapper: IWorkspaceCoordinateMapper?): Vector<DoubleArray> {
        val result = Vector<DoubleArray>()
        getInkPoints(
            parent.handle,
            child.handle,
            mapper?.nativeHandle ?: 0L
        )?.forEach { element ->
            result.add(element as DoubleArray)
        }
        return result
    }

    /**
     * Gathers an array of ink point stroke lists from a composite annotation list,
     * excluding a child with the specified id.
     *
     * @param handle The annotation group to gather stroke points from.
     * @param exclude The id of the child annotation to exclude.
     * @param mapper The [IWorkspaceCoordinateMapper] to use.
     */
    fun getInkPointsExcluding(handle: AnnotationRecordHandle,
                              exclude: UUID,
                              mapper: IWorkspaceCoordinateMapper?): Vector<DoubleArray> {
        val result = Vector<DoubleArray>()
        // The native side takes the UUID in its string form.
        getInkPointsExcluding(
            handle.handle,
            exclude.toString(),
            mapper?.nativeHandle ?: 0L
        )?.forEach { element ->
            result.add(element as DoubleArray)
        }
        return result
    }

    /**
     * Calculates the bounding rectangle of the ink group, mapped into workspace coordinates
     *
     * @param handle The annotation group to gather stroke points from.
     * @param mapper The [IWorkspaceCoordinateMapper] to use.
     */
    fun getInkBounds(handle: AnnotationRecordHandle,
                     mapper: IWorkspaceCoordinateMapper?): RectD {
        return getInkBounds(
            handle.handle,
            mapper?.nativeHandle ?: 0L
        )
    }

    /** Gets the topmost child annotation of a group annotation.
     *
     *  @param groupAnnotation - The composite annotation to examine, we're picking one from.
     */
    fun getTopmostChildAnnotation(groupAnnotation: AnnotationRecordHandle): CwbAnnotationRecordHandle = CwbAnnotationRecordHandle(getTopmostChildAnnotation(groupAnnotation.handle), groupAnnotation.version)

    /**
     * Calculates the topmost point of all the points in inkStrokes
     *
     * @param inkStrokes    The vector of double arrays, where each double array represents
     *                      individual stroke as a flat list of points
     * @param default       The point returned when inkStrokes contains no points.
     */
    fun getTopmostPoint(inkStrokes: Vector<DoubleArray>, default : DoublePoint) : DoublePoint {
        // The default is copied so the caller's point is never changed. It is returned unchanged
        // when every stroke is empty.
        val topMostPoint = DoublePoint(default.x, default.y) // graphic coordinates
        // This initial value is never compared, because bFirst seeds it from the first point.
        var minYSoFar = 0.0
        val currentPoint =  DoublePoint(0.0, 0.0)
        var pointsIdx: Int
        var minYIdx: Int
        var bFirst = true

        for (pointsArray in inkStrokes) {
            val points = pointsArray

            // Points comes in pairs, starting with x, then y...
            // Note the increment is two, we'll skip every 'y'
            pointsIdx = 0
            minYIdx = pointsIdx + 1

            // Arrays must have even length. A trailing x without a y makes points[minYIdx] throw
            // ArrayIndexOutOfBoundsException.
            while (pointsIdx < points.size) {
                currentPoint.x = points[pointsIdx]
                currentPoint.y = points[minYIdx]

                // Advancing before the comparison is harmless because currentPoint already holds
                // this pair.
                pointsIdx += 2
                minYIdx = pointsIdx + 1

                if (bFirst) {
                    topMostPoint.x = currentPoint.x
                    topMostPoint.y = currentPoint.y

                    minYSoFar = topMostPoint.y
                    bFirst = false
                } else if (currentPoint.y < minYSoFar) {
                    topMostPoint.x = currentPoint.x
                    topMostPoint.y = currentPoint.y

                    minYSoFar = topMostPoint.y
                }
            }
        }

        return topMostPoint
    }

    /**
     * Calculates the bounding rectangle of all of the points in inkStrokes
     *
     * @param inkStrokes                The vector of double arrays, where each double array represents
     *                                  individual stroke as a flat list of points
     */
    fun getBoundsOfPoints(inkStrokes: Vector<DoubleArray>) : RectD {
        // With no points, this freshly constructed RectD is returned as is.
        val boundingBox = RectD()
        var pointsIdx: Int
        var minYIdx: Int
        var bFirst = true
        val currentPoint =  DoublePoint(0.0, 0.0)

        for (pointsArray in inkStrokes) {
            val points = pointsArray

            // Points comes in pairs, starting with x, then y...
            // Note the increment is two, we'll skip every 'y'
            pointsIdx = 0
            minYIdx = pointsIdx + 1

            // As in getTopmostPoint, odd-length arrays throw here.
            while (pointsIdx < points.size) {
                currentPoint.x = points[pointsIdx]
                currentPoint.y = points[minYIdx]

                pointsIdx += 2
                minYIdx = pointsIdx + 1

                if (bFirst) {
                    // The first point seeds a box 1 unit wide and high, so a single point still
                    // yields a non-empty box. Later points only grow it via union.
                    boundingBox.set(currentPoint.x, currentPoint.y, currentPoint.x + 1f, currentPoint.y + 1f)
                    bFirst = false
                }
                else {
                    boundingBox.union(currentPoint.x, currentPoint.y)
                }

            }
        }

        return boundingBox
    }

    /**
     * Calculates the bounding rectangle of all of the points in inkStrokes
     * which falls inside of the rect rectangle
     *
     * @param inkStrokes                The vector of double arrays, where each double array represents
     *                                  individual stroke as a flat list of points
     * @param rect                      The reference region
     * @param defaultBounds             The resulting bounding box, updated in place.
     */
    fun getBoundsOfPointsInRect(
        inkStrokes: Vector<DoubleArray>,
        rect: RectD,
        defaultBounds: RectD
    ) : RectD {
        // This is the caller's object, not a copy. It is overwritten once any point exists and is
        // also the return value.
        val boundingBox = defaultBounds
        var pointsIdx: Int
        var minYIdx: Int
        var bFirst = true
        val currentPoint =  DoublePoint(0.0, 0.0)

        for (pointsArray in inkStrokes) {
            val points = pointsArray

            // Points comes in pairs, starting with x, then y...
            // Note the increment is two, we'll skip every 'y'
            pointsIdx = 0
            minYIdx = pointsIdx + 1

            while (pointsIdx < points.size) {
                currentPoint.x = points[pointsIdx]
                currentPoint.y = points[minYIdx]

                pointsIdx += 2
                minYIdx = pointsIdx + 1

                // Every point is unioned, including ones outside rect. The clipping to rect
                // happens only once, after the loop.
                if (bFirst) {
                    boundingBox.set(currentPoint.x, currentPoint.y, currentPoint.x + 1f, currentPoint.y + 1f)
                    bFirst = false
                }
                else {
                    boundingBox.union(currentPoint.x, currentPoint.y)
                }

            }
        }

        // When there are no points, defaultBounds is returned untouched and is not clipped.
        if (!bFirst)
            boundingBox.intersect(rect)  // Finally we intersect with the original region bounds

        return boundingBox
    }

    /**
     * Creates an image annotation for the given image [UUID].
     *
     * @param id The image id.
     * @param size The image size.
     * @return The [AnnotationRecordHandle] for the newly created annotation record.
     */
    fun createImageAnnotation(id: UUID, size: SizeD): AnnotationRecordHandle =
        factory.createImageAnnotationRecord(
            RecordVersion.V2,
            ImageParameters(id, size)
        )

    /**
     * Gets the bounding rectangle for the given text and font representation that is
     * used for rendering.
     *
     * @param text        The text that is to be measured.
     * @param fontFamily  The font family.
     * @param fontWeight  The font weight.
     * @param fontSize    The font size, in points.
     * @return The bounding [Rect].
     */
    fun getTextBounds(text: String, fontFamily: String, fontWeight: String, fontSize: Double): Rect {
        // Only the exact, case-sensitive string "bold" selects bold. Any other weight falls back
        // to NORMAL.
        val textTypeface: Typeface =
            if (fontWeight == "bold") {
                Typeface.create(fontFamily, Typeface.BOLD)
            } else {
                Typeface.create(fontFamily, Typeface.NORMAL)
            }

        val textPaint =
            Paint().apply {
                typeface = textTypeface
                // The value is used unscaled as Paint.textSize, which Paint treats as pixels.
                textSize = fontSize.toFloat()
            }
        val textBounds = Rect()
        // Android reports these bounds relative to the baseline origin, so top is usually
        // negative.
        textPaint.getTextBounds(text, 0, text.length, textBounds)

        // Inset it a couple of pixels for line widths.
        textBounds.inset(-2, -2)

        // The result is 2 px larger on every side. For example, a width of 40 becomes 44.
        return textBounds;
    }

    /**
     * Creates a text annotation.
     *
     * @param text        The text.
     * @param fontFamily  The font family.
     * @param fontWeight  The font weight.
     * @param fontSize    The font size, in points.
     * @param color       The text color.
     * @param size        The annotation size.
     * @param textSize    The text size.
     * @param editSize    The edit size.
     * @return The [AnnotationRecordHandle] for the newly created annotation record.
     */
    fun createTextAnnotation(
        text: String,
        fontFamily: String,
        fontWeight: String,
        fontSize: Double,
        color: Int,
        size: SizeD,
        textSize: SizeD?,
        editSize: SizeD?
    ): AnnotationRecordHandle =
        factory.createTextAnnotationRecord(
            RecordVersion.V2,
            TextParameters(
                size,
                editSize,
                textSize,
                text,
                color,
                fontFamily,
                fontSize,
                fontWeight
            )
        )

    /**
     * Creates a new shape annotation.
     *
     * @param type          The shape of the annotation to create.
     * @param size          The size of the annotation.
     * @param pathPts       The string describing the 'Path' shape.
     * @param lineWidth     The thickness of the shape's outline.
     * @param outlineColor  The color of the shape's outline.
     * @return The [AnnotationRecordHandle] for the newly created annotation record.
     */
    fun createShapeAnnotation(
        type: ShapeAnnotationType,
        size: SizeD,
        pathPts: String,
        lineWidth: Float,
        outlineColor: Int
    ): AnnotationRecordHandle =
        when (type) {
            // All shapes are created as RecordVersion.V2. This when is exhaustive over the enum,
            // so a new ShapeAnnotationType will not compile until it is handled here.
            ShapeAnnotationType.ELLIPSE -> {
                // The ellipse takes its size as a PointD of width and height rather than a SizeD.
                val ellipse = factory.createEllipseAnnotationRecord(
                    RecordVersion.V2,
                    EllipseParameters(
                        PointD(size.width, size.height),
                        Pen(outlineColor, lineWidth)
                    )
                )
                ellipse
            }

            // Only PATH reads pathPts, and size is not used for it.
            ShapeAnnotationType.PATH -> {
                val path =
                    factory.createPathAnnotationRecord(
                        RecordVersion.V2,
                        PathParameters(pathPts, Pen(outlineColor, lineWidth))
                    )
                path
            }

            ShapeAnnotationType.RECTANGLE ->
                factory.createRectangleAnnotationRecord(
                    RecordVersion.V2,
                    RectangleParameters(size, Pen(outlineColor, lineWidth))
                )
        }

    /** Gets the color of the annotation record.
     * NOTE: For grouping, this assumes a homogeneous ink-only selection.
     *
     * @param handle The handle of the native annotation record.
     * @return The text color or annotation color.
     */
    fun getAnnotationColor(handle: AnnotationRecordHandle): Int =
        getAnnotationColor(handle.handle)

    /** Gets the ink thickness of the annotation record.
     *
     *  NOTE: For grouping, this assumes a homogeneous ink-only selection.
     *
     * @param handle The handle of the native annotation record.
     * @return The ink stroke thickness.
     */
    fun getInkThickness(handle: AnnotationRecordHandle): Double =
        getInkThickness(handle.handle)

    /**
     * The width is passed to native code as the adjustment amount.
     */
    fun increaseWidthOfTextAnnotation(
        textAnnotation: AnnotationRecordHandle,
        width: Double
    ) =
        increaseWidthOfTextAnnotation(textAnnotation.handle, width)

    /** Logs the annotations of the list for diagnostics.
     *
     * @param list - the [AnnotationRecordListHandle] to log.
     */
    fun debugLogAnnotations(list: AnnotationRecordListHandle) {
        debugLogAnnotations(list.handle)
    }

    /**
     * Get an array of annotation ids for the given annotation record list.
     *
     * @param annotationList - the list of annotations.
     * @return An array of annotation IDs matching the ones in the annotation list.
     */
    fun getAnnotationIds(annotationList: AnnotationRecordListHandle) : Array<UUID> {
        return getAnnotationIds(annotationList.handle)
    }

    /** Gets the text of the text annotation record.
     *
     * @param handle The handle of the native annotation record.
     * @return The text that represents the attributes associated with the annotation record or empty string.
     */
    fun extractTextFromAnnotation(handle : AnnotationRecordHandle) : String {
        return extractTextFromAnnotation(handle.handle)
    }

    /**
     * External names and signatures must match the JNI symbols in the loaded library. Renaming a
     * method or moving the package breaks the lookup at call time.
     */
    private external fun debugLogAnnotations(nativeRecordListHandle: Long)

    private external fun extractTextFromAnnotation(nativeRecordHandle: Long) : String

    private external fun getAnnotationColor(nativeRecordHandle: Long) : Int

    private external fun getAnnotationIds(nativeRecordListHandle: Long): Array<UUID>

    /**
     * The Int is used as an index into PenBehaviour.entries. Enum order must match the native
     * values, and an out-of-range value throws IndexOutOfBoundsException.
     */
    private external fun getAnnotationPenBehaviour(nativeRecordHandle: Long): Int

    /**
     * Same contract as above for AnnotationType.entries.
     */
    private external fun getAnnotationType(nativeRecordHandle: Long): Int

    private external fun getInkBounds(nativeRecordHandle: Long, coordinateMapper: Long) : RectD

    /**
     * Returns null or an array whose elements are DoubleArray strokes of interleaved x,y values.
     */
    private external fun getInkPoints(
        nativeRecordHandleParent: Long,
        nativeRecordHandleChild: Long,
        coordinateMapper: Long): Array<Any?>?

    // excludeRecordId is the string form of the UUID
    private external fun getInkPointsExcluding(
        nativeRecordHandleParent: Long,
        excludeRecordId: String,
        coordinateMapper: Long): Array<Any?>?

    private external fun getInkThickness(nativeRecordHandle: Long): Double

    /**
     * The raw pointer is wrapped with the group's version in getTopmostChildAnnotation.
     */
    private external fun getTopmostChildAnnotation(nativeOriginalGroupHandle: Long): Long

    private external fun increaseWidthOfTextAnnotation(nativeRecordHandle: Long, widthAdjustment: Double)

    private external fun isInkOnlyGroup(nativeRecordHandle: Long): Boolean

    /**
     * This runs when the class is initialized, so the native libraries are loaded before any
     * external method can be reached.
     */
    companion object {
        init {
            Initialization.loadLibraries()
        }
    }
}
