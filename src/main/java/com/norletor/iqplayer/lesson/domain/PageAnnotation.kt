package com.norletor.iqplayer.lesson.domain

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.cwbdocument.LockState
import com.norletor.bindings.cwbdocument.allImageResourceIds
import com.norletor.bindings.cwbdocument.allSupportedImageResourceIds
import java.util.UUID

/**
 * Player-level annotation wrapper.
 *
 * @param [record] the C api handle for the annotation record
 * @param [widget] if the annotation represents a widget, this is the live instance of said widget.
 */
data class PageAnnotation(val record: AnnotationRecordHandle, val widget: WidgetInfo? = null) {
  val id: UUID get() = record.id
  fun isDeleteLocked() = record.lockState.isDeleteLocked
  val properties get() = record.properties
  val imageIds get() = record.allImageResourceIds.toSet()
  /**
   * Record image ids plus the live widget's resource values, if any; without a widget only record
   * ids remain, with duplicates dropped.
   */
  val supportedResourceIds get() = (record.allSupportedImageResourceIds + (widget?.labWidget?.resources?.values ?: emptyList())).toSet()
  /**
   * Null when the record has no size; the same holds for the height.
   */
  val imageWidth get() = record.size?.width
  val imageHeight get() = record.size?.height
  val lock: LockState get() = record.lockState
  val isWidget get() = widget != null
  val zIndex get() = record.zIndex
}
