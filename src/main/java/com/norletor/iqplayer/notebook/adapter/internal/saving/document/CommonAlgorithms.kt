/*
 * Computes the axis-aligned bounding rectangle of a list of points by growing it one point at a
 * time.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document

import com.norletor.iqplayer.util.math.SimplePoint
import com.norletor.iqplayer.util.math.SimpleRect

/**
 * Returns null for an empty list; a single point such as (3,4) gives a zero-size rectangle with
 * left=right=3 and top=bottom=4.
 */
fun calculateBoundingRect(points: List<SimplePoint>): SimpleRect? {
    var result: SimpleRect? = null
    for (point in points) {
        result = if (result == null) {
            SimpleRect(point.x, point.y, point.x, point.y)
        } else {
            SimpleRect(
                Math.min(result.left, point.x),
                Math.min(result.top, point.y),
                Math.max(result.right, point.x),
                Math.max(result.bottom, point.y)
            )
        }
    }
    return result
}
