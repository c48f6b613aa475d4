/*
 * Carries one SVG widget's id, rotation, position, size and persisted data; imageName may be null.
 */
package com.norletor.iqplayer.notebook.adapter

data class SvgWidgetInfo(
    val cdcId: SvgCdcId,
    val rotation: SvgRotation,
    val x: Double,
    val y: Double,
    val width: Double,
    val height: Double,
    val persistData: String,
    val imageName: String?,
)
