/*
 * Fixed target page sizes as width and height points.
 */
package com.norletor.iqplayer.navigation.domain

import com.norletor.iqplayer.util.math.SimplePoint

enum class PageSize(val size: SimplePoint) {
    To4x3(SimplePoint(800.0, 600.0)),
    /**
     * 600 × 16/9 ≈ 1066.67, keeping the 600 height of To4x3.
     */
    To16x9(SimplePoint(1066.67, 600.0)),
    To16x9Large(SimplePoint(3200.0, 1800.0))
}
