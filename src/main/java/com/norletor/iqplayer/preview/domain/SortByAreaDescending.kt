/*
 * Orders points by the product of their rounded x and y, largest first.
 */
package com.norletor.iqplayer.preview.domain

import com.norletor.iqplayer.util.math.SimplePoint
import kotlin.comparisons.compareValues
import kotlin.math.roundToInt

private val SORT_BY_AREA_DESC = Comparator<SimplePoint> {
        // b comes first to reverse the order; (2.4, 3.6) gives 2*4=8 and sorts ahead of (2, 3)
        // with 6.
        a, b -> compareValues(b.run { x.roundToInt() * y.roundToInt() }, a.run { x.roundToInt() * y.roundToInt() })
}
