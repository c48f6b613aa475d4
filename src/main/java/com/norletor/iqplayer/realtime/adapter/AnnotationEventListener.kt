/*
 * Turns realtime child callbacks for annotation entries into PageContentEvents and sends them into
 * a producer channel, tracking in a shared set the keys whose add failed to convert. For such a
 * key, a later change is sent as an ADD instead of an UPDATE, and a remove only clears the key,
 * since no add was ever sent.
 */
package com.norletor.iqplayer.realtime.adapter

import com.norletor.commonplayer.realtime.database.RealtimeChildListener
import com.norletor.commonplayer.realtime.database.RealtimeValue
import com.norletor.iqplayer.lesson.domain.AnnotationEventType
import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.realtime.adapter.pages.PageContentEventConverter

import kotlinx.coroutines.channels.ProducerScope

import timber.log.Timber

internal class AnnotationEventListener(
  private val converter: PageContentEventConverter,
  private val scope: ProducerScope<PageContentEvent>,
  private val brokenAdds: MutableSet<String>
) : RealtimeChildListener {
  override fun onChildAdded(value: RealtimeValue) {
    val event = converter.convertMapToAnnotationEvent(value.map ?: emptyMap(), AnnotationEventType.ADD, null)
    if (event != null) {
      // trySend does not suspend; if the channel is closed or full the event is dropped, because
      // its failed result is ignored.
      scope.trySend(event)
    } else {
      brokenAdds.add(value.key)
      Timber.e(IllegalArgumentException("Unable to convert added annotation event json"))
    }
  }

  override fun onChildChanged(value: RealtimeValue) {
    // Example: key "a" failed its add, so its first convertible change goes out as ADD and leaves
    // the set; later changes go out as UPDATE.
    val updateType = if (brokenAdds.contains(value.key)) AnnotationEventType.ADD else AnnotationEventType.UPDATE
    val event = converter.convertMapToAnnotationEvent(value.map ?: emptyMap(), updateType, null)
    // A change may itself convert to a REMOVE, which then follows the same path as onChildRemoved.
    if (event?.annotationEventInfo?.type == AnnotationEventType.REMOVE) {
      onRemoved(value, event)
      return
    }
    if (event != null) {
      brokenAdds.remove(value.key)
      scope.trySend(event)
    } else {
      Timber.e(IllegalArgumentException("Unable to convert updated annotation event json"))
    }
  }

  override fun onChildRemoved(value: RealtimeValue) {
    val event = converter.convertMapToAnnotationEvent(value.map ?: emptyMap(), AnnotationEventType.REMOVE, null)
    if (event != null) {
      onRemoved(value, event)
    } else {
      Timber.e(IllegalArgumentException("Unable to convert removed annotation event json"))
    }
  }

  private fun onRemoved(value: RealtimeValue, annotationEvent: PageContentEvent) {
    if (brokenAdds.contains(value.key)) {
      brokenAdds.remove(value.key)
    } else {
      scope.trySend(annotationEvent)
    }
  }

  override fun onCancelled(error: Throwable) {
    Timber.e(error)
  }
}
