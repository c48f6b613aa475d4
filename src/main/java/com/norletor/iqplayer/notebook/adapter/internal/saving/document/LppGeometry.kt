/*
 * Holds a transform with a reassignable center that may be null.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document

import com.norletor.iqplayer.util.math.SimplePoint

data class LppGeometry(
    val transform: LppTransform,
    var center: SimplePoint?
)
