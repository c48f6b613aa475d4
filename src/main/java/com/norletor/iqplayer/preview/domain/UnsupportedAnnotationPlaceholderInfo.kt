/*
 * Holds the width and height, in pixels, of a placeholder image.
 */
package com.norletor.iqplayer.preview.domain

data class UnsupportedAnnotationPlaceholderInfo(
    val placeholderWidth: Int,
    val placeholderHeight: Int
)
