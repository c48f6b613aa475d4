/*
 * Addon type and version, plus addon-specific JSON data defaulting to an empty object.
 */
package com.norletor.iqplayer.lesson.domain

data class AddonWidgetInfo(
    val addonType: String,
    val version: String,
    val data: String = "{}" // JSON.. Addon-specific data
)
