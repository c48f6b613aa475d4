/*
 * Wraps a native page style record with its annotation records and exposes the style's id and the
 * image resources they reference.
 */
package com.norletor.iqplayer.lesson.domain

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.cwbdocument.PageStyleRecordHandle
import com.norletor.bindings.cwbdocument.allImageResourceIds
import com.norletor.bindings.cwbdocument.backgroundImageId
import java.util.UUID

/**
 *
 * Player-level container for the page style (C-level PageStyleRecordHandle)
 *
 * @property record C-level [PageStyleRecordHandle]
 */
data class PageStyle(val record: PageStyleRecordHandle, val annotations: List<AnnotationRecordHandle>) {
  val id: UUID get() = record.id
  /**
   * Includes the background image when present plus every annotation's images; toSet drops any ids
   * they share.
   */
  val imageIds get() = (listOfNotNull(record.backgroundImageId) + annotations.flatMap { it.allImageResourceIds }).toSet()
}
