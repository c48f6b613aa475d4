package com.norletor.commondynamiccontentlib

private const val TAG = "WidgetsStore"

/**
 * Declared Long explicitly, so callers get a Long value of 2000 rather than an Int.
 */
private const val DEBOUNCE_SEARCH_DELAY: Long = 2000
