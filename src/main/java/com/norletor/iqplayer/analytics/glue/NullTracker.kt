package com.norletor.iqplayer.analytics.glue

import com.norletor.iqplayer.analytics.adapter.NamedEventTracker

/**
 * Drops every event: used when the board does not share usage data.
 */
object NullTracker : NamedEventTracker {
  override fun track(eventName: String, properties: Map<String, Any?>) = Unit
}
