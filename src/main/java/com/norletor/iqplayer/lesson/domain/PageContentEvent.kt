package com.norletor.iqplayer.lesson.domain

import com.norletor.iqplayer.util.math.SimpleRect

/**
 *
 * Represents an atomic update of page state, tagged with a [PageContentEventType] that tells which chunk of
 * page state has changed. Clients can collect a flow of these events and pick out the chunk of state they're
 * interested in.
 */
class PageContentEvent private constructor(val type: PageContentEventType, private val eventData: Any?) {
  companion object {
    fun getPageSnapshotEvent(snapshot: PageSnapshot) = PageContentEvent(PageContentEventType.SNAPSHOT, snapshot)
    fun getTitleEvent(title: String) = PageContentEvent(PageContentEventType.TITLE, title)
    fun getStyleEvent(style: PageStyle) = PageContentEvent(PageContentEventType.STYLE, style)
    fun getCanvasEvent(canvas: PageCanvas) = PageContentEvent(PageContentEventType.CANVAS, canvas)
    fun getScreenShadeEvent(screenShade: SimpleRect?) = PageContentEvent(PageContentEventType.SCREENSHADE, screenShade)
    fun getAnnotationEvent(annotationEventInfo: AnnotationEventInfo) = PageContentEvent(PageContentEventType.ANNOTATION, annotationEventInfo)
  }
  /**
   * Each accessor casts without checking type; read only the one matching type, as any other
   * throws ClassCastException.
   */
  val title get() = eventData as String
  val style get() = eventData as PageStyle
  val canvas get() = eventData as PageCanvas
  /**
   * A screen shade event may carry null, so this cast allows it.
   */
  val screenShade get() = eventData as SimpleRect?
  val annotationEventInfo get() = eventData as AnnotationEventInfo
  val snapshot get() = eventData as PageSnapshot

  override fun equals(other: Any?): Boolean {
    val other = other as? PageContentEvent ?: return false
    return this.type == other.type && this.eventData == other.eventData
  }

  /**
   * Hashing only the data stays consistent with equals, which also requires equal data.
   */
  override fun hashCode(): Int {
    return eventData?.hashCode() ?: 0
  }

  override fun toString(): String {
    return "PageContentEvent(type=$type, eventData=$eventData)"
  }
}
