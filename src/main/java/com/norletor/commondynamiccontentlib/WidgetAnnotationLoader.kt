package com.norletor.commondynamiccontentlib

private const val TAG = "WidgetAnnotationLoader"

/**
 * Private to this file; other files must declare their own key.
 */
private const val widgetSourceReferenceKey = "widgetSourceReference"
