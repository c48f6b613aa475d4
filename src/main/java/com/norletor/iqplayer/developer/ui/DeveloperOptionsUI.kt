package com.norletor.iqplayer.developer.ui

private const val DEV_BUTTON_ID = "developer_options"
private const val REQUIRED_CLICK_COUNT = 7

/**
 * Top-level mutable flag shared process-wide; it starts as false.
 */
var areDeveloperOptionsEnabled: Boolean = false
