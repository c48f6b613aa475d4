package com.norletor.iqplayer.preview.domain

import com.norletor.iqplayer.lesson.domain.LessonResource
import com.norletor.iqplayer.lesson.domain.PageContentEvent
import java.util.UUID

/**
 * Generates page previews.
 *
 * Update the page by [updatePage] and generate preview for current update by [generatePreview].
 */
interface PreviewGenerator : AutoCloseable {

  /** Update current page. */
  fun updatePage(event: PageContentEvent)

  /** Generate preview by request params. */
  suspend fun generatePreview(request: PreviewRequest): ByteArray?

  /** Reset page to empty state. */
  fun reset()

  /**
   * @param bufferProvider - provide image buffer for imageId.
   * @see LessonResource
   */
  fun setImageBufferProvider(
    imageId: UUID,
    bufferProvider: suspend () -> LessonResource
  )
}
