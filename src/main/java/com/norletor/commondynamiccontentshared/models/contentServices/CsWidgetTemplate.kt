package com.norletor.commondynamiccontentshared.models.contentServices

import com.norletor.commondynamiccontentshared.models.WidgetConfigurationSize

/**
 * A widget template that the user saved to Content Services; store is the widget's saved state
 * as JSON
 */
data class CsWidgetTemplate(
    val id: String,
    val title: String,
    val widgetId: String,
    val widgetVersion: String,
    val size: WidgetConfigurationSize,
    val store: String? = null,
    val thumbnailUrl: String? = null,
    val capabilities: List<String>? = null
)
