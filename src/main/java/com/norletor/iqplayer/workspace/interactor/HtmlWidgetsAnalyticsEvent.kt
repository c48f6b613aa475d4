/*
 * Carries an analytics event name together with its string-valued properties.
 */
package com.norletor.iqplayer.workspace.interactor

data class HtmlWidgetsAnalyticsEvent(
    val eventName : String,
    val properties : Map<String, String>
)
