/*
 * Copies a template's id, version and store into AddonWidgetInfo for widget insertion.
 */
package com.norletor.iqplayer.cdcpanel

import com.norletor.commondynamiccontentshared.models.WidgetTemplate
import com.norletor.iqplayer.lesson.domain.AddonWidgetInfo

internal fun WidgetTemplate.toWidgetInsertInfo() = AddonWidgetInfo(widgetId, widgetVersion, store)
