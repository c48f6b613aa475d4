package com.norletor.iqplayer.lesson.domain

import java.util.UUID
import kotlinx.coroutines.flow.Flow

/**
 * Interface for classes that vend the content of a lesson page
 */
interface PageContentSource {
  /**
   * Flow of [PageContentEvent] of the state of the page as it is known. This will be the stream of atomic events that need
   * processing to render the page whole way through
   */
  val pageContentEvents: Flow<PageContentEvent>
  /**
   * Callers must handle a null result. Forwarding stays off unless a source overrides the flag
   * below.
   */
  suspend fun openResource(resourceId: UUID): LessonResource?
  val preferOpenResourceForwarding: Boolean get() = false
}
