/*
 * Holds an analytics event name with its string key-value properties for HTML widgets.
 */
package com.norletor.iqplayer.workspace.domain

data class HtmlWidgetsAnalyticsEvent(
    val eventName: String,
    val properties: Map<String, String>
)
