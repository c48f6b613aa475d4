/*
 * Internal enumeration whose single constant, TOOLBAR, is its only value.
 */
package com.norletor.iqplayer.analytics.domain

internal enum class MeasurementToolWidgetSource {
    TOOLBAR
}
