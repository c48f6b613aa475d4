/*
 * Inserts images, YouTube videos and add-on widgets, each returning a UUID; only widgets take a
 * deferred resource whose image comes from a suspend call.
 */
package com.norletor.iqplayer.insertion.domain

import com.norletor.iqplayer.lesson.domain.AddonWidgetInfo
import com.norletor.iqplayer.lesson.domain.YouTubeWidgetInfo
import java.util.UUID

interface ContentInserter {
    fun insertImage(resource: ImageResource): UUID
    fun insertVideo(resource: ImageResource, videoInfo: YouTubeWidgetInfo): UUID
    fun insertWidget(resource: DeferredImageResource, addonWidgetInfo: AddonWidgetInfo): UUID
}
