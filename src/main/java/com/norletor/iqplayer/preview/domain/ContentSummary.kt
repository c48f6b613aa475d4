/*
 * Holds annotation counts per widget kind plus the highest z-index; every field defaults to zero.
 */
package com.norletor.iqplayer.preview.domain

data class ContentSummary(

    val annotationCount: Int = 0,
    val individualLabWidgetAnnotationCount: Int = 0,
    val collaborativeLabWidgetAnnotationCount: Int = 0,
    val wholeClassLabWidgetAnnotationCount: Int = 0,
    val youTubeWidgetAnnotationCount: Int = 0,
    val unsupportedAnnotationCount: Int = 0,
    val highestZIndex: Double = 0.0,
)
