/*
 * Tracks an open lab widget by page and widget id; it counts as open only while labWidget is
 * non-null, whatever the ids hold.
 */
package com.norletor.iqplayer.widget.domain

import com.norletor.iqplayer.lesson.domain.LabWidgetInfo
import java.util.UUID

data class OpenLabWidgetInfo(
        val pageId: UUID? = null,
        val widgetId: UUID? = null,
        val labWidget: LabWidgetInfo? = null
) {
    fun isOpen(): Boolean = labWidget != null
}
