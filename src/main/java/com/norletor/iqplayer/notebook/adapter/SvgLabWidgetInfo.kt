/*
 * Carries a required activity JSON string with an optional persisted widget id and collaborative
 * state; it is public, unlike the internal classes beside it.
 */
package com.norletor.iqplayer.notebook.adapter

data class SvgLabWidgetInfo(
    val activityPersistedWidgetId: String?,
    val activityJson: String,
    val activityCollaborativeState: String?
)
