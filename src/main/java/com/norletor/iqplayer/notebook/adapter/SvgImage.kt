/*
 * Places an image at x, y with a width, height and rotation; the mask and image name may each be
 * null.
 */
package com.norletor.iqplayer.notebook.adapter

internal data class SvgImage(
    val rotation: SvgRotation,
    val x: Double,
    val y: Double,
    val width: Double,
    val height: Double,
    val mask: SvgMask?,
    val imageName: String?
)
