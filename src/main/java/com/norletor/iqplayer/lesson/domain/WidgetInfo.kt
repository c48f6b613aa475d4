/*
 * Identifies a widget by id and type, with optional type-specific details that default to null.
 */
package com.norletor.iqplayer.lesson.domain

import java.util.UUID

data class WidgetInfo(val widgetId: UUID, val type: WidgetType, val labWidget: LabWidgetInfo? = null, val youTubeWidget: YouTubeWidgetInfo? = null, val addonWidgetInfo: AddonWidgetInfo? = null)
