package com.norletor.commondynamiccontentshared.models.contentServices

import com.norletor.commondynamiccontentshared.models.WidgetConfigurationSize

/**
 * The description of a widget template being added; its configuration is sent beside it
 */
data class WidgetTemplateMetadata(
    val title: String,
    val widgetId: String,
    val widgetVersion: String,
    val size: WidgetConfigurationSize,
    val capabilities: List<String>? = null
)
