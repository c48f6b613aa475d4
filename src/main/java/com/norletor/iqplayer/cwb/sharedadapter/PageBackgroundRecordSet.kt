package com.norletor.iqplayer.cwb.sharedadapter

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.cwbdocument.PageStyleRecordHandle

/**
 * Data class that stores a [PageStyleRecordHandle] and the [AnnotationRecordHandle]s
 * belonging to the page background.
 */
data class PageBackgroundRecordSet(
    val pageStyle: PageStyleRecordHandle,
    val annotations: List<AnnotationRecordHandle> = listOf()
)
