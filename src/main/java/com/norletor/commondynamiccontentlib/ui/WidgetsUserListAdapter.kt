package com.norletor.commondynamiccontentlib.ui

/**
 * The column count is a fixed constant, not derived from screen width.
 */
private const val nbColumnsCount = 4
