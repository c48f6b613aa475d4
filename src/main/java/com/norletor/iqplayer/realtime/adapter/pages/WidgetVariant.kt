/*
 * Describes one widget: a required type plus optional payload fields that default to null when
 * unset.
 */
package com.norletor.iqplayer.realtime.adapter.pages

/**
 * Plain alias, so any String compiles as an Identifier.
 */
typealias Identifier = String

internal data class WidgetVariant(
    val type: Identifier,
    val activityJson: String? = null,
    val activityCollaborativeState: String? = null,
    val panelRecords: String? = null,
    val persistJson: String? = null,
    val videoId: String? = null,
    val title: String? = null,
    val preview: String? = null,
    val wt: String? = null,
    val sr: Any? = null,
    val wv: String? = null
)
