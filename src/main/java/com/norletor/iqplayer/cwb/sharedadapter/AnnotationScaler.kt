/*
 * Contract for fitting annotation records into new bounds and returning the scaled records.
 */
package com.norletor.iqplayer.cwb.sharedadapter

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.iqplayer.util.math.SimpleRect

interface AnnotationScaler {
    fun scaleContent(newBounds: SimpleRect, content: List<AnnotationRecordHandle>): List<AnnotationRecordHandle>
}
