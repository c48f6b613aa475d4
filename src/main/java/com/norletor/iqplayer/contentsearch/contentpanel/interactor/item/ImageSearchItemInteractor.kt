/*
 * Handles one image search result. It builds lazy descriptors for the full image and its thumbnail
 * from the result's sizes and URLs. It downloads either one by swapping the URL resource for the
 * bytes from readBytes. Callers download first and then pass the result to insertImage, or report
 * a failure or cancellation instead.
 */
package com.norletor.iqplayer.contentsearch.contentpanel.interactor.item

import com.norletor.iqplayer.analytics.domain.Analytics
import com.norletor.iqplayer.analytics.domain.ImageContentNotInsertedReason
import com.norletor.iqplayer.contentsearch.contentpanel.domain.ImageData
import com.norletor.iqplayer.insertion.domain.ContentInserter
import com.norletor.iqplayer.insertion.domain.ImageResource
import com.norletor.iqplayer.lesson.domain.BingImageLessonResource
import com.norletor.iqplayer.lesson.domain.BingThumbnailLessonResource
import com.norletor.iqplayer.lesson.domain.BytesLessonResource
import com.norletor.iqplayer.lesson.domain.LessonResource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ImageSearchItemInteractor(
  val data: ImageData,
  private val contentInserter: ContentInserter,
  private val readBytes: (LessonResource) -> BytesLessonResource,
  private val analytics: Analytics
) {

  /**
   * Float sizes are truncated toward zero by toInt, so 640.9 by 480.2 becomes 640 by 480.
   */
  private val imageResource: ImageResource by lazy {
    ImageResource(
      width = data.contentSize.x.toInt(),
      height = data.contentSize.y.toInt(),
      data = BingImageLessonResource(data.contentMimeType, data.contentUrl)
    )
  }

  private val thumbnailResource: ImageResource by lazy {
    ImageResource(
      width = data.thumbnailSize.x.toInt(),
      height = data.thumbnailSize.y.toInt(),
      data = BingThumbnailLessonResource(data.thumbnailUrl)
    )
  }

  /**
   * The download runs on the IO dispatcher, and copy keeps width and height while replacing only
   * data. Any exception from readBytes reaches the caller.
   */
  suspend fun downloadThumbnail() = withContext(Dispatchers.IO) {
    thumbnailResource.copy(data = readBytes(thumbnailResource.data))
  }

  /**
   * Returns a new resource each time, and the cached URL descriptor is left unchanged.
   */
  suspend fun downloadImage() = withContext(Dispatchers.IO) {
    imageResource.copy(data = readBytes(imageResource.data))
  }

  fun insertImage(resource: ImageResource) {
    // Whatever the inserter returns goes straight to analytics, so an event is tracked only after
    // insertion returns without throwing.
    analytics.trackImageContentInserted(contentInserter.insertImage(resource))
  }

  fun trackImageContentInsertionFailed() {
    analytics.trackImageContentNotInserted(ImageContentNotInsertedReason.FAILED)
  }

  fun trackImageContentInsertionCancelled() {
    analytics.trackImageContentNotInserted(ImageContentNotInsertedReason.CANCELLED)
  }
}
