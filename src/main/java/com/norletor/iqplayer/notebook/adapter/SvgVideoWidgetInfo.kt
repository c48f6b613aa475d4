/*
 * Identifies a video widget by id and title; the preview name may be null.
 */
package com.norletor.iqplayer.notebook.adapter

data class SvgVideoWidgetInfo(
    val videoWidgetId: String,
    val videoTitle: String,
    val previewName: String?
)
