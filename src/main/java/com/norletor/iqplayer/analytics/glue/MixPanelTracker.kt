/*
 * Forwards each named event and its property map to Mixpanel unchanged.
 */
package com.norletor.iqplayer.analytics.glue

import android.content.Context
import com.mixpanel.android.mpmetrics.MixpanelAPI
import com.norletor.iqplayer.R
import com.norletor.iqplayer.analytics.adapter.NamedEventTracker

/**
 * Sends each event to the app's Mixpanel project.
 */
class MixPanelTracker(context: Context) : NamedEventTracker {
  /**
   * Fetched once per tracker, looked up with the token read from the string resources.
   */
  private val mixpanel = MixpanelAPI.getInstance(context, context.getString(R.string.mixpanel_token))

  override fun track(eventName: String, properties: Map<String, Any?>) {
    mixpanel.trackMap(eventName, properties)
  }
}
