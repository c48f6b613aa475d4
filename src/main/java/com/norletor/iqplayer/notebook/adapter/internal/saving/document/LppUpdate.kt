/*
 * Turns one parsed annotation into edits on an SVG page and works out where it ends up on screen.
 * `create` picks the subclass for the annotation type and wraps it, so the SVG element exists or
 * is cloned before the subclass runs. Positions come from `transform`, which applies each entry of
 * `parentsAndSelf` in turn, with this annotation first. It uses per-level center, scale, rotation
 * and offset. Most derived values are lazy and are computed once on first read, so
 * `listPointsForRst` must already work by the time they are read.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document

import com.norletor.iqplayer.notebook.adapter.SvgCommonProperties
import com.norletor.iqplayer.notebook.adapter.SvgPageEditor
import com.norletor.iqplayer.notebook.adapter.SvgRotation
import com.norletor.iqplayer.util.math.SimplePoint
import com.norletor.iqplayer.util.math.SimpleRect
import com.norletor.iqplayer.util.math.center
import com.norletor.iqplayer.util.math.minus
import com.norletor.iqplayer.util.math.plus
import com.norletor.iqplayer.util.math.rotate
import com.norletor.iqplayer.util.math.times
import java.util.UUID
import kotlin.math.absoluteValue
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.reflect.KProperty0
import com.norletor.iqplayer.notebook.adapter.SvgPoint

internal abstract class LppUpdate(
    protected val context: LppUpdateContext,
) : () -> Unit {

    companion object {
        /**
         * Throws `LppException` for an unknown type. The chosen constructor is only called when
         * the wrapper object is built.
         */
        fun create(context: LppUpdateContext): LppUpdate =
            when (context.lppAnnotation.type) {
                "PatternPenAnnotation" -> ::LppPatternPenUpdate
                "PathAnnotation" -> ::LppPathUpdate
                "LineAnnotation" -> ::LppLineUpdate
                "InkAnnotation" -> ::LppPolylineUpdate
                "ArcAnnotation" -> ::LppArcUpdate
                "EllipseAnnotation" -> ::LppEllipseUpdate
                "TextAnnotation" -> ::LppTextUpdate
                "TextInShapeAnnotation" -> ::LppTextInShapeUpdate
                "ImageAnnotation" -> ::LppImageUpdate
                "GroupAnnotation" -> ::LppGroupOrCollectionUpdate
                "CollectionAnnotation" -> ::LppGroupOrCollectionUpdate
                "TableAnnotation" -> ::LppTableUpdate
                "LayeredPenAnnotation" -> ::LppLayeredPenUpdate
                "CurveLineAnnotation" -> ::LppCurveLineUpdate
                else -> throw LppException(
                    "Unexpected type '${context.lppAnnotation.type}' in ${context.lppAnnotation.id}"
                )
            }.let { impl ->
                object : LppUpdate(context) {
                    val wrappedUpdate = impl(context)

                    override fun listPointsForRst(): List<SimplePoint> =
                        wrappedUpdate.listPointsForRst()

                    // An annotation with no SVG id gets one only if a non-null `backReferenceId`
                    // in its properties names an element on the page. That element is cloned and
                    // the clone's id is recorded. An annotation with an id is inserted at the
                    // index for its `zIndex` if absent. Either way the wrapped update then runs.
                    override fun invoke() {
                        val docId = svgId
                        if (docId == null) {
                            val backReferenceId = context.lppAnnotation.properties?.let { properties ->
                                properties.mapNotNull { it["backReferenceId"] as String? }.firstOrNull()
                            }
                            if (backReferenceId != null && context.svgPageEditor.containsSvgId(backReferenceId)) {
                                val newId = context.svgPageEditor.addClone(backReferenceId)
                                context.svgIdAdder(lppId, newId)
                            }
                        } else {
                            context.svgPageEditor.addIfMissing(docId, context.insertionIndex(context.lppAnnotation.zIndex))
                        }
                        wrappedUpdate()
                    }
                }
            }
    }

    val lppId: UUID by lazy { context.lppAnnotation.id }
    val parentsAndSelf: List<LppUpdate> by lazy { context.parents + this }

    open fun listPointsForSvg(): List<SimplePoint> = listPointsForRst()
    abstract fun listPointsForRst(): List<SimplePoint>

    protected fun <T> updateSvg(
        update: SvgPageEditor.(String, T) -> Unit,
        svg: T,
    ) {
        context.svgPageEditor.update(requiredSvgId, svg)
    }

    protected fun <T> addSvg(
        add: SvgPageEditor.(T) -> String,
        svg: T,
    ) {
        context.svgIdAdder(lppId, context.svgPageEditor.add(svg))
    }

    protected val lppAnnotation = context.lppAnnotation
    val geometry by lazy { lppAnnotation.geometry }
    protected val lppType by lazy { context.lppAnnotation.type }
    protected val svgId by lazy { context.svgIdProvider(lppId) }
    /**
     * Throws when `svgIdProvider` has no id for this annotation.
     */
    protected val requiredSvgId by lazy { svgId?: throw LppException("Require matching SVG id for annotation '$lppId' of type '$lppType'") }

    /**
     * Throws on first read if `listPointsForRst` returns an empty list.
     */
    private val localRstRect by lazy { calculateBoundingRect(listPointsForRst()) }
    protected val localSvgRect by lazy { calculateBoundingRect(listPointsForSvg()) }

    private val localRstCenter by lazy { localRstRect.toSimpleRect().center.toPoint() }
    open val localSvgRotationPoint by lazy { localSvgRect.toSimpleRect().center.toPoint() }

    private val svgRotationPoint by lazy { transform(localSvgRotationPoint) }
    val svgRotation by lazy { calculateSvgRotation(localSvgRotationPoint) }
    private val svgCommonProperties by lazy { SvgCommonProperties(
        lockFlags = lppAnnotation.lock.lockFlags.convertFromCWBLockStateToNBAttribute(),
        infiniteCloner = lppAnnotation.infiniteCloner
    ) }
    /**
     * Sums rotations starting from this annotation. Once a `CollectionAnnotation` other than this
     * one is met, it and every later entry add nothing. The result is wrapped into [0, 360): -90
     * gives -90 - 360 * floor(-0.25) = 270, and 450 gives 90.
     */
    val svgDegrees by lazy {
        var combinedDegree = 0.0
        var isAfterCollection = false
        parentsAndSelf.asReversed().forEach { update ->
            if (update.lppType == "CollectionAnnotation" && update != this) {
                isAfterCollection = true
            }
            if (!isAfterCollection) {
                combinedDegree += update.geometry.transform.r.getRadians()
            }
        }
        val degreesClockwise = Math.toDegrees(combinedDegree) // clock-wise
        // modulus
        degreesClockwise - (360 * floor(degreesClockwise / 360))
    }
    /**
     * Unlike `svgDegrees`, this adds the rotation of every entry, collections included, and does
     * not wrap the total.
     */
    val combinedRadians by lazy {
        var combinedDegree = 0.0
        parentsAndSelf.asReversed().forEach { update ->
            combinedDegree += update.geometry.transform.r.getRadians()
        }
        combinedDegree
    }

    /**
     * Multiplies the scales of the whole chain; the result keeps its sign, so mirroring shows as a negative value.
     */
    val combinedScaleX: Double by lazy { parentsAndSelf.foldRight(1.0) { before, acc -> acc * before.geometry.transform.sx } }
    val combinedScaleY: Double by lazy { parentsAndSelf.foldRight(1.0) { before, acc -> acc * before.geometry.transform.sy } }
    val combinedAbsScaleX: Double by lazy { combinedScaleX.absoluteValue }
    val combinedAbsScaleY: Double by lazy { combinedScaleY.absoluteValue }

    /**
     * Goes through `create`, so the child also gets the SVG id handling. `parents` defaults to
     * empty, which makes the child a top-level annotation.
     */
    protected fun createUpdate(
        lppAnnotation: LppAnnotation,
        parents: List<LppUpdate> = emptyList()
    ): LppUpdate =
        create(
            context.copy(
                lppAnnotation = lppAnnotation,
                parents = parents
            )
        )

    /**
     * Looks up any annotation's id, not just this one's, and throws a plain `Exception` when
     * absent.
     */
    protected fun getSvgId(lppId: UUID): String =
        context.svgIdProvider(lppId)?: throw Exception("Missing svgId for annotation '$lppId'")

    /**
     * The collection flag is set before that entry is transformed. So a `CollectionAnnotation`
     * above this one and everything after it keep their scale and offset but lose their rotation.
     */
    protected fun transform(point: SimplePoint): SimplePoint {
        var result = point
        var isAfterCollection = false
        parentsAndSelf.asReversed().forEach { update ->
            if (update.lppType == "CollectionAnnotation" && update != this) {
                isAfterCollection = true
            }
            result = update.transformLocally(result, skipRotation = isAfterCollection)
        }
        return result
    }

    /**
     * Rotates the fully transformed point back by `combinedRadians` around the transformed SVG
     * rotation point. The result still carries scale and offsets but no rotation.
     */
    fun transformWithoutSvgRotation(point: SimplePoint): SimplePoint =
        transform(point)
            .toSimplePoint()
            .minus(svgRotationPoint.toSimplePoint())
            .rotate(-combinedRadians)
            .plus(svgRotationPoint.toSimplePoint())
            .toPoint()

    /**
     * For example, with center (10,10), point (12,10), sx 2, sy 1, r 0 and tx 5, ty 0: offset
     * (2,0) scales to (4,0), returns to (14,10), then shifts to (19,10). Only the absolute scale
     * is used here, so mirroring does not flip the point.
     */
    fun transformLocally(point: SimplePoint, skipRotation: Boolean = false): SimplePoint =
        point.toSimplePoint()
            .minus(localRstCenter.toSimplePoint())
            .times(SimplePoint(geometry.transform.sx.absoluteValue, geometry.transform.sy.absoluteValue))
            .let { point -> if (!skipRotation) { point.rotate(geometry.transform.r.getRadians()) } else { point } }
            .plus(localRstCenter.toSimplePoint())
            .plus(SimplePoint(geometry.transform.tx, geometry.transform.ty))
            .toPoint()

    /**
     * Pairs the clamped `svgDegrees` with the fully transformed pivot and the lock and cloner
     * properties.
     */
    fun calculateSvgRotation(localSvgCenterOverride: SimplePoint) =
            transform(localSvgCenterOverride)
            .toSvg()
        .let {
            SvgRotation(svgDegrees, it, svgCommonProperties)
        }

    /**
     * Uses the center of the bounding box of the given points as the pivot.
     */
    fun calculateSvgRotation(pointsForSvgOverride: List<SimplePoint>) =
        calculateSvgRotation(
            localSvgCenterOverride = calculateBoundingRect(pointsForSvgOverride).toSimpleRect().center.toPoint()
        )

    /**
     * A single point gives a zero-size rect at that point. An empty list throws `LppException`
     * naming this annotation.
     */
    fun calculateBoundingRect(points: List<SimplePoint>) =
        points
            .fold<SimplePoint, Rect?>(null) { current, next ->
                current?.run {
                    CalcRect(
                        left = min(left, next.x),
                        top = min(top, next.y),
                        right = max(right, next.x),
                        bottom = max(bottom, next.y)
                    )
                } ?: CalcRect(next.x, next.y, next.x, next.y)
            }
            ?: throw LppException("No points found to calculate rect for annotation '$lppId'")

    /**
     * Reads a nullable property and throws with the property's name if it is null.
     */
    fun <R> force(property: KProperty0<R?>): R =
        property.get() ?: throw LppException("Missing ${property.name} in $lppId")

    @JvmName("forceValue")
    fun <R> KProperty0<R?>.force(): R = force(this)

    private fun SimplePoint.toSimplePoint(): SimplePoint =
        SimplePoint(x, y)

    private fun SimplePoint.toPoint(): SimplePoint =
        SimplePoint(x, y)

    private fun Rect.toSimpleRect() =
        SimpleRect(left, top, right, bottom)

    private fun Int.hasBits(other: Int): Boolean =
        this and other != 0

    private fun Int.convertFromCWBLockStateToNBAttribute(): Int? {
        // A set 0x40 bit, `LPP_LOCK_PERMENENT`, gives no lock flags at all.
        if (this.hasBits(0x40)) return null
        // Maps move, resize, rotate, modify, vertical-move and horizontal-move bits onto the
        // matching `NB_LOCK_*` values. `LPP_LOCK_DELETE` has no entry, so it is dropped. For
        // example 0x21 (move and modify) becomes 0x02 | 0x10 = 0x12.
        val conversionMap = mapOf(0x01 to 0x02, 0x02 to 0x04, 0x04 to 0x08, 0x20 to 0x10, 0x80 to 0x40, 0x100 to 0x80)
        return this.let { original ->
            conversionMap.filterKeys { original.hasBits(it) }.values.fold(0) { initial, enabledFlag -> initial.or(enabledFlag) }
        }
    }
}

const val LPP_LOCK_DELETE: Int = 8
const val LPP_LOCK_HORIZONTAL_MOVE: Int = 256
const val LPP_LOCK_MODIFY: Int = 32
const val LPP_LOCK_MOVE: Int = 1
const val LPP_LOCK_PERMENENT: Int = 64
const val LPP_LOCK_RESIZE: Int = 2
const val LPP_LOCK_ROTATE: Int = 4
const val LPP_LOCK_VERTICAL_MOVE: Int = 128
const val NB_LOCK_ALL: Int = 1
const val NB_LOCK_HORIZONTAL_MOVE: Int = 128
const val NB_LOCK_MODIFY: Int = 16
const val NB_LOCK_MOVE: Int = 2
const val NB_LOCK_NONE: Int = 0
const val NB_LOCK_PROTECTED: Int = 32
const val NB_LOCK_RESIZE: Int = 4
const val NB_LOCK_ROTATE: Int = 8
const val NB_LOCK_VERTICAL_MOVE: Int = 64
/**
 * Equals 2π.
 */
const val TWO_PI: Double = 6.283185307179586

// Turns a flat x, y, x, y, ... list into points.
internal fun List<Double>.toPoints(): List<SimplePoint> {
    // Overlapping windows are taken, then every second one is kept, which pairs the values as (x,
    // y). [1,2,3,4] gives windows (1,2), (2,3), (3,4), and keeping indices 0 and 2 leaves (1,2)
    // and (3,4). A trailing odd value is dropped.
    return this.asSequence().windowed(size = 2, step = 1) { SimplePoint(it[0], it[1]) }.toList()
        .filterIndexed { index, _ -> index % 2 == 0 }
}

internal fun SimplePoint.toSvg(): SvgPoint {
    return SvgPoint(x = this.x, y = this.y)
}

/**
 * Only the type `"degrees"` is converted. Any other type treats `angle` as radians already.
 */
internal val LppRotation.radians: Double get() = if (type == "degrees") Math.toRadians(this.angle) else this.angle
