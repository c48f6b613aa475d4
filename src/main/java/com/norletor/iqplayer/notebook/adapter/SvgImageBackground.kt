/*
 * Describes an image page background by size and image name, for SvgPageEditor.updateBackground.
 */
package com.norletor.iqplayer.notebook.adapter

data class SvgImageBackground(
    val width: Double,
    val height: Double,
    val imageName: String,
)
