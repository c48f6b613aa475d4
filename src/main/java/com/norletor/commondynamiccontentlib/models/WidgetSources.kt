/*
 * The widget version and sources directory path reported by the service.
 */
package com.norletor.commondynamiccontentlib.models

data class WidgetSources(
    val widgetVersion: String,
    val sourcesDir: String
)
