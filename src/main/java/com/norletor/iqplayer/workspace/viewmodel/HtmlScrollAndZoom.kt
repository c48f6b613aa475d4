/*
 * Bundles scroll, zoom, a forceReset flag and a completion callback into one value.
 */
package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.util.math.SimplePoint

data class HtmlScrollAndZoom(
    val scroll: SimplePoint,
    val zoom: Double,
    val forceReset: Boolean,
    val onFinished: () -> Unit
)
