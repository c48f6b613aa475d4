/*
 * Receives each finished event name and property map from AnalyticsImpl.
 */
package com.norletor.iqplayer.analytics.adapter

interface NamedEventTracker {
    fun track(eventName: String, properties: Map<String, Any?>)
}
