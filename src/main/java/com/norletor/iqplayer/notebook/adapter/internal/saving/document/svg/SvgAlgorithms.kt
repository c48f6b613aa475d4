/*
 * Converts LPP values into their SVG-side counterparts: points, line caps into markers, dash
 * styles, CWB lock flags into notebook lock attributes, and an annotation's accumulated rotation
 * into degrees. The string-keyed mappings return null for any type they don't list, so callers get
 * no marker or dash rather than an exception.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.svg

import com.norletor.iqplayer.notebook.adapter.SvgDashStyle
import com.norletor.iqplayer.notebook.adapter.SvgMarker
import com.norletor.iqplayer.notebook.adapter.SvgPoint
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppCollectionAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppDashStyle
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppLineCap
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.radians
import com.norletor.iqplayer.util.math.SimplePoint
import kotlin.math.floor

internal fun SimplePoint.toSvg() = SvgPoint(x, y)

/**
 * ArrowStart and ArrowEnd both yield the same Arrow marker, so direction is not kept. Matching is
 * exact, so any other string, including a case variant, gives null.
 */
internal fun LppLineCap.toSvgMarker() = when (type) {
    "ArrowStart", "ArrowEnd" -> SvgMarker.Arrow
    "Circle" -> SvgMarker.Circle
    "Diamond" -> SvgMarker.Diamond
    "Square" -> SvgMarker.Square
    else -> null
}

internal fun LppDashStyle.toSvgDash() = when (type) {
    "Solid" -> SvgDashStyle.Solid
    "Dash" -> SvgDashStyle.Dash
    "Dot" -> SvgDashStyle.Dot
    "DashDot" -> SvgDashStyle.DashDot
    "DashDotDot" -> SvgDashStyle.DashDotDot
    "Custom" -> SvgDashStyle.Custom
    else -> null
}

/**
 * Parsed as (this and other) != 0, so it is true when any bit of other is set. With other zero it
 * is always false, so the NONE map entry below never contributes.
 */
private fun Int.hasBits(other: Int) = this and other != 0

/*
 * Maps CWB lock flags to notebook lock attributes; permanently locked
 * annotations have no notebook attribute (null).
 */
internal const val CWB_LOCK_NONE = 0x00
internal const val CWB_LOCK_MOVE = 0x01
internal const val CWB_LOCK_RESIZE = 0x02
internal const val CWB_LOCK_ROTATE = 0x04
internal const val CWB_LOCK_DELETE = 0x08
internal const val CWB_LOCK_MARQUEE_SELECT = 0x10
internal const val CWB_LOCK_MODIFY = 0x20
internal const val CWB_LOCK_PERMANENT = 0x40
internal const val CWB_LOCK_VERTICAL_MOVE = 0x80
internal const val CWB_LOCK_HORIZONTAL_MOVE = 0x100
/**
 * Covers exactly the five basic locks, 0x1F; modify, permanent and the axis-move flags are outside
 * it.
 */
internal const val CWB_LOCK_ALL =
    CWB_LOCK_MOVE or CWB_LOCK_RESIZE or CWB_LOCK_ROTATE or CWB_LOCK_DELETE or CWB_LOCK_MARQUEE_SELECT

internal const val NB_LOCK_NONE = 0 // object can be rotated, deleted, moved and resized
internal const val NB_LOCK_MOVE = 2 // object cannot be moved
internal const val NB_LOCK_RESIZE = 4 // object cannot be resized
internal const val NB_LOCK_ROTATE = 8 // object cannot be rotated
internal const val NB_LOCK_MODIFY = 16 // object cannot be modified by the user (including annotating)
internal const val NB_LOCK_PROTECTED = 32 // object cannot be deleted, moved, rotated or resized
internal const val NB_LOCK_VERTICAL_MOVE = 64 // object cannot be vertically moved
internal const val NB_LOCK_HORIZONTAL_MOVE = 128 // object cannot be horizontally moved
internal const val NB_LOCK_ALL =
    NB_LOCK_MOVE or NB_LOCK_RESIZE or NB_LOCK_ROTATE or NB_LOCK_MODIFY

/**
 * Permanent lock is checked first, then the full basic set, otherwise each mapped CWB bit is
 * translated on its own. Example: 0x05 (move and rotate) gives 2 or 8 = 10, and 0x48 gives null.
 * Delete (0x08) or marquee select (0x10) alone have no mapping and give 0.
 */
internal fun cwbLockStateToNotebookAttribute(lockFlag: Int): Int? {
    if (lockFlag.hasBits(CWB_LOCK_PERMANENT)) {
        return null
    }

    // Extra bits are dropped here: 0x9F (all five plus vertical move) returns 30, without the
    // vertical-move value 64.
    if ((lockFlag and CWB_LOCK_ALL) == CWB_LOCK_ALL) {
        return NB_LOCK_ALL // all locks set results in a fully locked annotation
    }

    return mapOf(
        CWB_LOCK_NONE to NB_LOCK_NONE,
        CWB_LOCK_MOVE to NB_LOCK_MOVE,
        CWB_LOCK_RESIZE to NB_LOCK_RESIZE,
        CWB_LOCK_ROTATE to NB_LOCK_ROTATE,
        CWB_LOCK_MODIFY to NB_LOCK_MODIFY,
        CWB_LOCK_VERTICAL_MOVE to NB_LOCK_VERTICAL_MOVE,
        CWB_LOCK_HORIZONTAL_MOVE to NB_LOCK_HORIZONTAL_MOVE,
    ).entries.fold(NB_LOCK_NONE) { acc, (cwbFlag, nbFlag) ->
        if (lockFlag.hasBits(cwbFlag)) {
            acc or nbFlag
        } else {
            acc
        }
    }
}

/**
 * Folds over the reversed withAncestors list, adding each element's transform rotation until it
 * meets a collection other than the annotation itself. That collection and every later element add
 * nothing. The sum is taken in radians and converted once at the end.
 */
internal fun calculateRotationInDegrees(annotation: LppAnnotation): Double {
    // Once set, it stays true for the rest of the fold.
    var isFirstCollection = false
    val rotation = annotation.withAncestors.reversed().fold(0.0) { rotation, ancestor ->
        if (ancestor is LppCollectionAnnotation && ancestor != annotation) {
            isFirstCollection = true
        }

        if (!isFirstCollection) {
            rotation + ancestor.geometry.transform.r.radians
        } else {
            rotation
        }
    }

    // Example: -90 degrees gives -90 - floor(-0.25) * 360 = 270, and 450 gives 90.
    val degrees = Math.toDegrees(rotation)
    return degrees - floor(degrees / 360.0) * 360.0 // normalized to <0; 360) range
}
