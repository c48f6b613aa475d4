package com.norletor.commondynamiccontentlib.ui

/**
 * Android log tags on older versions must be 23 characters or fewer.
 */
private const val TAG = "WidgetPanelView"
private const val FEATURE_STORE_WIDGET = "cs_store_widgets"
