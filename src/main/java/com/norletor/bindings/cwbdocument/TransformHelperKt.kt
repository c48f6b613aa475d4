/*
 * Builds smart-graphic transform values with default arguments, so callers pass only the parts
 * they change.
 */
@file:JvmName("TransformHelperKt")

package com.norletor.bindings.cwbdocument

import android.graphics.PointF

import com.norletor.bindings.smartgraphictypes.CenterPoint
import com.norletor.bindings.smartgraphictypes.Point
import com.norletor.bindings.smartgraphictypes.PointD
import com.norletor.bindings.smartgraphictypes.RSTTransform
import com.norletor.bindings.smartgraphictypes.RotationType
import com.norletor.bindings.smartgraphictypes.SparseTransform
import com.norletor.bindings.smartgraphictypes.SparseTransformType

/**
 * With all defaults this is an identity transform: zero translation, unit scale and zero angle,
 * where the angle is read as radians.
 */
fun makeRstTransform(translation: PointD = PointD(0.0, 0.0), scale: PointD = PointD(1.0, 1.0), angle: Double = 0.0): RSTTransform {

    return RSTTransform(
        RotationType.Radians,
        angle,
        scale.x,
        scale.y,
        translation.x,
        translation.y
    )
}

fun makeSparseTransform(translation: PointF = PointF(0.0f, 0.0f), scale: PointF = PointF(0.0f, 0.0f), scalePoint: Point = CenterPoint.getInstance(), rotationAngle: Float = 0.0f, rotationPoint: Point = CenterPoint.getInstance(), type: SparseTransformType = SparseTransformType.Notebook): SparseTransform {

    // The constructor takes rotationAngle and rotationPoint before scalePoint, which is not the
    // order of this function's parameters.
    return SparseTransform(
        translation.x,
        translation.y,
        scale.x,
        scale.y,
        rotationAngle,
        rotationPoint,
        scalePoint,
        type
    )
}
