/*
 * Describes one widget on a notebook page: source id, version, host id, persisted data, metadata,
 * resources and file annotation id. The companion pairs the known host ids (lab player, YouTube
 * player) with the metadata keys that belong to each host.
 */
package com.norletor.iqplayer.notebook.adapter

internal interface NfmWidget {
    val sourceId: String
    val version: String
    val hostId: String
    val persistData: String
    val metadata: Map<String, String>
    val resources: Map<String, String>
    val fileAnnotationId: String

    companion object {
        const val HOST_ID_LAB = "com.norletor.labPlayer"
        const val METADATA_LAB_ACTIVITY_JSON_KEY = "com.norletor.lab:activityJSON"
        const val METADATA_LAB_ACTIVITY_COLLABORATIVE_STATE_KEY = "com.norletor.lab:activityCollaborativeState"

        const val HOST_ID_YOUTUBE = "com.norletor.addon_widget.YOUTUBEPLAYER"
        const val METADATA_YOUTUBE_VIDEO_ID_KEY = "widget:id"
        const val METADATA_YOUTUBE_VIDEO_TITLE_KEY = "widget:title"
        const val METADATA_YOUTUBE_VIDEO_PREVIEW_KEY = "widget:preview"
        const val METADATA_YOUTUBE_VIDEO_PLAYER_KEY = "widget:player"
    }
}
