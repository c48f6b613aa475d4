/*
 * Converts LPP document data into plain geometry. Nullable properties are unwrapped or raise
 * LppMissingProperty, and commands and flat number lists become SimplePoint lists. The transform
 * functions apply an LppGeometry to a point, pivoting on a given center.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

import com.norletor.iqplayer.notebook.adapter.internal.saving.document.LppTableCellRect
import com.norletor.iqplayer.util.math.SimplePoint
import com.norletor.iqplayer.util.math.SimpleRect
import com.norletor.iqplayer.util.math.minus
import com.norletor.iqplayer.util.math.plus
import com.norletor.iqplayer.util.math.rotate
import com.norletor.iqplayer.util.math.times
import com.norletor.iqplayer.util.math.toAbsolute
import kotlin.math.PI
import kotlin.reflect.KProperty0

/**
 * Reads the property once and puts its name in the exception, so the missing field can be
 * identified.
 */
internal fun <R : Any> required(property: KProperty0<R?>): R =
    property.get() ?: throw LppMissingProperty(property.name)

@JvmName("requiredValue")
internal fun <R : Any> KProperty0<R?>.required(): R = required(this)

/**
 * Any type other than exactly "degrees" is taken to be in radians already.
 */
internal val LppRotation.radians: Double
    get() = if (type != "degrees") angle else Math.toRadians(angle)

internal val LppTransform.scale: SimplePoint
    get() = SimplePoint(sx, sy)

internal val LppTransform.absScale: SimplePoint
    get() = scale.toAbsolute()

internal val LppTransform.translate: SimplePoint
    get() = SimplePoint(tx, ty)

/**
 * Pairs neighbouring numbers and keeps every other pair, so [1,2,3,4,5] becomes
 * (1,2),(2,3),(3,4),(4,5) and then (1,2),(3,4); an odd trailing value is dropped.
 */
internal fun List<Double>.toSimplePoints(): List<SimplePoint> =
    asSequence()
        .zipWithNext { x, y -> SimplePoint(x, y) }
        .filterIndexed { index, _ -> index % 2 == 0 }
        .toList()

internal fun LppCommand.toSimplePoint(): SimplePoint {
    val parameters = required(this::parameters)
    // A missing x or y throws LppMissingParameter. A non-Double value throws
    // ClassCastException instead.
    return SimplePoint(
        x = parameters.getOrNull(0)
            ?: throw LppMissingParameter(letter, "x"),
        y = parameters.getOrNull(1)
            ?: throw LppMissingParameter(letter, "y")
    )
}

internal fun LppTableCellRect.toSimpleRect(): SimpleRect =
    SimpleRect(x, y, x + w, y + h)

internal const val TWO_PI = PI * 2

internal fun commandsToSimplePoints(commands: List<LppCommand>): List<SimplePoint> =
    // The last command is not converted
    commands.dropLast(1).map { it.toSimplePoint() }

/**
 * Gives the ends of both ellipse axes; e.g. center (0,0) and radius (2,1) give
 * (0,1),(0,-1),(2,0),(-2,0).
 */
internal fun ellipseToSimplePoints(center: SimplePoint, radius: SimplePoint): List<SimplePoint> =
    listOf(0 to 1, 0 to -1, 1 to 0, -1 to 0).map { (x, y) ->
        SimplePoint(
            x = center.x + radius.x * x,
            y = center.y + radius.y * y
        )
    }

/**
 * The point is made relative to center so that scaling and rotation pivot there, then moved back
 * and shifted by the translation. Absolute scale keeps a negative sx or sy from mirroring the
 * point.
 */
internal fun transform(
    point: SimplePoint,
    center: SimplePoint,
    geometry: LppGeometry
): SimplePoint =
    point
        .minus(center)
        .times(geometry.transform.absScale)
        .rotate(geometry.transform.r.radians)
        .plus(center)
        .plus(geometry.transform.translate)

/**
 * Same steps as transform, minus the rotation.
 */
internal fun transformWithoutRotation(
    point: SimplePoint,
    center: SimplePoint,
    geometry: LppGeometry
): SimplePoint =
    point
        .minus(center)
        .times(geometry.transform.absScale)
        .plus(center)
        .plus(geometry.transform.translate)
