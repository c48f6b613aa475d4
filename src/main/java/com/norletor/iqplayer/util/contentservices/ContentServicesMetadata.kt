/*
 * Holds the three URL links returned by getResourceMetadata; any of them may be null.
 */
package com.norletor.iqplayer.util.contentservices

data class ContentServicesMetadata(
    val defaultPreviewUrl: ContentServicesUrlInfo? = null,
    val lessonPersistDoc: ContentServicesUrlInfo? = null,
    val rawResourceUrl: ContentServicesUrlInfo? = null,
)
