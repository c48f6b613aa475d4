package com.norletor.commondynamiccontentlib.viewmodels

/**
 * Public and top-level, so it is visible throughout the package and beyond.
 */
const val TAG = "WidgetPanelViewModel"
