/*
 * Tracks an open video widget by page and widget id; it counts as open only while videoId is
 * non-null.
 */
package com.norletor.iqplayer.widget.domain

import java.util.UUID

data class OpenYouTubeWidgetInfo(
        val pageId: UUID? = null,
        val widgetId: UUID? = null,
        val videoId: String? = null
) {
    fun isOpen(): Boolean = videoId != null
}
