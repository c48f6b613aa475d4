/*
 * Handles one video search result. It builds a preview image from the result's thumbnail, title
 * and duration. It can insert that image as a video widget carrying the escaped id and title, or
 * play the video for preview. Each outcome is reported to analytics.
 */
package com.norletor.iqplayer.contentsearch.contentpanel.interactor.item

import com.norletor.iqplayer.analytics.domain.Analytics
import com.norletor.iqplayer.analytics.domain.VideoContentNotInsertedReason
import com.norletor.iqplayer.contentsearch.contentpanel.adapter.resource.VideoPreviewResourceProvider
import com.norletor.iqplayer.contentsearch.contentpanel.domain.VideoData
import com.norletor.iqplayer.insertion.domain.ContentInserter
import com.norletor.iqplayer.insertion.domain.ImageResource
import com.norletor.iqplayer.lesson.domain.YouTubeWidgetInfo
import com.norletor.iqplayer.util.json.escapeJsonString
import com.norletor.iqplayer.youtube.domain.VideoPlayback

class VideoSearchItemInteractor(
  val data: VideoData,
  private val contentInserter: ContentInserter,
  private val videoPreviewResourceProvider: VideoPreviewResourceProvider,
  private val videoPlayback: VideoPlayback,
  private val analytics: Analytics
) {

  suspend fun generatePreviewImage() =
    videoPreviewResourceProvider.generateVideoPreview(data.thumbnailUrl, data.title, data.duration)

  fun insertVideo(resource: ImageResource) {
    // With an empty id nothing is inserted and no analytics event is sent.
    if (data.id.isEmpty()) return
    analytics.trackVideoContentInserted(
      contentInserter.insertVideo(
        resource,
        YouTubeWidgetInfo(escapeJsonString(data.id), escapeJsonString(data.title))
      )
    )
  }

  fun previewVideo() {
    // An empty id skips both playback and the preview event.
    if (data.id.isEmpty()) return
    videoPlayback.playVideo(escapeJsonString(data.id))
    // The preview is tracked only after playVideo returns.
    analytics.trackContentSearchVideoPreviewed()
  }

  fun trackVideoContentInsertionFailed() {
    analytics.trackVideoContentNotInserted(VideoContentNotInsertedReason.FAILED)
  }

  fun trackVideoContentInsertionCancelled() {
    analytics.trackVideoContentNotInserted(VideoContentNotInsertedReason.CANCELLED)
  }
}
