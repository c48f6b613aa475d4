/*
 * Maps a point through an annotation's rotate-scale-translate transform. Each transform call reads
 * bounds and transform from the annotation at that moment. A V1 record is first cloned into V2
 * form, and the results are passed to calculatePoint.
 */
package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.cwbdocument.RecordVersion
import com.norletor.bindings.smartgraphictypes.RSTTransform
import com.norletor.bindings.smartgraphictypes.RectD
import com.norletor.bindings.smartgraphictypes.RotationType
import com.norletor.iqplayer.util.cwb.CwbRecordCloner
import com.norletor.iqplayer.util.math.SimplePoint
import com.norletor.iqplayer.util.math.minus
import com.norletor.iqplayer.util.math.plus
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

internal class HtmlTransformerImpl(
    private val annotation: AnnotationRecordHandle
) : HtmlTransformer {

    override fun transform(original: SimplePoint): SimplePoint {
        val (bounds, rstTransform) = if (annotation.version == RecordVersion.V1) {
            // The clone is made on every call, and the cast throws a ClassCastException if the
            // cloned transform is not an RSTTransform.
            val temp = CwbRecordCloner.v2Cloner.cloneAnnotationRecord(annotation)
            temp.bounds to (temp.transform as RSTTransform)
        } else {
            annotation.bounds to annotation.rstTransform
        }

        return calculatePoint(original, bounds, rstTransform)
    }

    // Rotates and scales the point around the center of the bounds, then applies the translation.
    private fun calculatePoint(
        original: SimplePoint,
        bounds: RectD,
        rstTransform: RSTTransform,
    ): SimplePoint {
        val center = SimplePoint(bounds.centerX(), bounds.centerY())

        // Any other rotation type means no rotation; 90 degrees becomes PI/2.
        val rotationInRadians = when (rstTransform.rotationType) {
            RotationType.Degrees -> (rstTransform.rotation * PI) / 180.0
            RotationType.Radians -> rstTransform.rotation
            else -> 0.0
        }

        val relative = original - center

        // This is a standard 2D rotation of the offset from center, so offset (1,0) at 90 degrees
        // becomes (0,1).
        val rotatedX = relative.x * cos(rotationInRadians) - relative.y * sin(rotationInRadians)
        val rotatedY = relative.x * sin(rotationInRadians) + relative.y * cos(rotationInRadians)

        // Translation is added before the center, so offset (0,1) with scale 2 and translation
        // (5,0) around center (10,10) lands at (15,12).
        return SimplePoint(
            (rotatedX * rstTransform.scaleX + rstTransform.translationX),
            (rotatedY * rstTransform.scaleY + rstTransform.translationY)
        ) + center
    }
}
