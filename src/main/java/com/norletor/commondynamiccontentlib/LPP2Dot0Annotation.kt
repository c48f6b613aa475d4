package com.norletor.commondynamiccontentlib

import com.norletor.commondynamiccontentlib.models.WidgetConfiguration

/**
 * Annotation holding the widget configuration for LPP 2.0.
 */
internal data class LPP2Dot0Annotation(
    val widgetConfig: WidgetConfiguration?
)
