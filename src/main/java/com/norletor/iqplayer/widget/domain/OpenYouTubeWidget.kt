/*
 * Tracks the YouTube widget that is open on the lesson's current page and plays its video. For
 * each newly opened page it resets its state, follows the page's widget open and close events, and
 * caches YouTube widget descriptions found in content annotations and snapshots. The oldest
 * still-open widget event is joined with that cache to get a video id, and each new id is passed
 * to VideoPlayback. When playback stops, the open widget is closed through the lesson, and when
 * the scope completes the video is stopped.
 */
package com.norletor.iqplayer.widget.domain

import com.norletor.commonplayer.util.kotlin.emitOnStart
import com.norletor.commonplayer.util.kotlin.invokeOnCompletion
import com.norletor.commonplayer.util.kotlin.launchAndLogErrorIn
import com.norletor.commonplayer.util.kotlin.launchLatestAndLogErrorIn
import com.norletor.commonplayer.util.kotlin.onEachAndLogError
import com.norletor.iqplayer.lesson.domain.AnnotationEventInfo
import com.norletor.iqplayer.lesson.domain.AnnotationEventType
import com.norletor.iqplayer.lesson.domain.InteractiveLesson
import com.norletor.iqplayer.lesson.domain.InteractiveWidgetEvent
import com.norletor.iqplayer.lesson.domain.InteractiveWidgetEventType
import com.norletor.iqplayer.lesson.domain.PageAnnotation
import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.PageContentEventType
import com.norletor.iqplayer.lesson.domain.PageSnapshot
import com.norletor.iqplayer.lesson.domain.WidgetInfo
import com.norletor.iqplayer.lesson.domain.WidgetType
import com.norletor.iqplayer.youtube.domain.VideoPlayback

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.flow.transformLatest

class OpenYouTubeWidget(
    scope: CoroutineScope,
    private val lesson: InteractiveLesson,
    private val youtubePlayback: VideoPlayback
) {
    /**
     * Written by the per-page collectors in init and read by closeWidget, which does nothing while
     * either is null.
     */
    private var openPageId: UUID? = null
    private var openWidgetEvent: InteractiveWidgetEvent? = null
    /**
     * Holds only YOUTUBE widgets, keyed by widgetId, and is emptied whenever the open page
     * changes.
     */
    private val widgetsByWidgetIds = MutableStateFlow<Map<UUID, WidgetInfo>>(emptyMap())
    /**
     * transformLatest cancels the previous page's flow when a new page id arrives, so stale
     * widgets are never reported for the new page.
     */
    private val youTubeWidgetInfo = lesson.openPageIds.filterNotNull().transformLatest { pageId ->
        emitAll(
            openWidgetEvents(pageId).combine(widgetsByWidgetIds) { events, widgetsByWidgetIds ->
                val widgetId = events.firstOrNull()?.widgetId
                // If the opened widget's annotation has not been cached yet, this is null and
                // empty info is emitted until combine sees the cache update.
                val widgetInfo = widgetId?.let(widgetsByWidgetIds::get)
                val videoId = widgetInfo?.youTubeWidget?.videoId
                if (widgetId == null || videoId == null) {
                    OpenYouTubeWidgetInfo()
                } else {
                    OpenYouTubeWidgetInfo(
                        pageId = pageId,
                        widgetId = widgetId,
                        videoId = videoId
                    )
                }
            }.emitOnStart(OpenYouTubeWidgetInfo())
        )
    }.distinctUntilChanged()

    init {
        // State is reset before the new page's collectors start, so closeWidget cannot act on the
        // previous page's widget.
        lesson.openPageIds.filterNotNull().launchLatestAndLogErrorIn(scope) { pageId ->
            openPageId = pageId
            openWidgetEvent = null
            widgetsByWidgetIds.value = emptyMap()
            // Both collectors run as children here and are cancelled together when the next page
            // id arrives.
            coroutineScope {
                openWidgetEvents(pageId)
                    .launchAndLogErrorIn(this) {
                        openWidgetEvent = it.firstOrNull()
                    }

                lesson.getInteractivePage(pageId)
                    .pageContentEvents
                    .launchAndLogErrorIn(this) { event ->
                        cacheKnownWidgets(event)
                    }
            }
        }

        youTubeWidgetInfo.onEachAndLogError { info ->
            val videoId = info.videoId
            // Empty info has no video id, so closing or losing the widget does not stop playback
            // here.
            if (videoId != null) youtubePlayback.playVideo(videoId)
        }.launchAndLogErrorIn(scope)

        // Close the open widget once playback stops.
        youtubePlayback
            .isPlaying
            .filter { !it }
            .onEachAndLogError { closeWidget() }
            .launchAndLogErrorIn(scope)

        scope.invokeOnCompletion {
            youtubePlayback.stopVideo()
        }
    }

    /**
     * Builds the list of currently open widget events: OPENED appends, and any other type removes
     * every entry with the same controlId. For example, open A, open B, then close A gives [B].
     */
    private fun openWidgetEvents(pageId: UUID): Flow<List<InteractiveWidgetEvent>> =
        lesson.getInteractivePage(pageId).activeWidgetEvents.scan(emptyList<InteractiveWidgetEvent>()) { events, event ->
            if (event.type == InteractiveWidgetEventType.OPENED) {
                events + event
            } else {
                events.filter { event.controlId != it.controlId }
            }
        }.distinctUntilChanged()

    private fun cacheKnownWidgets(
        event: PageContentEvent
    ) {
        when (event.type) {
            PageContentEventType.ANNOTATION -> cacheKnownWidgetsFromAnnotationEvent(event.annotationEventInfo)
            PageContentEventType.SNAPSHOT -> cacheKnownWidgetsFromSnapshotEvent(event.snapshot)
            else -> {}
        }
    }

    private fun cacheKnownWidgetsFromAnnotationEvent(eventInfo: AnnotationEventInfo) {
        // An ADD event is expected to carry an annotation; a null annotation throws here.
        if (eventInfo.type == AnnotationEventType.ADD) cacheYouTubeWidgetInfo(eventInfo.annotation!!)
    }

    private fun cacheKnownWidgetsFromSnapshotEvent(snapshot: PageSnapshot) {
        snapshot.foreground.forEach(::cacheYouTubeWidgetInfo)
    }

    private fun cacheYouTubeWidgetInfo(annotation: PageAnnotation) {
        val widget = annotation.widget
        if (widget == null || widget.type != WidgetType.YOUTUBE) return
        // A repeated widgetId replaces the earlier entry.
        widgetsByWidgetIds.value += widget.widgetId to widget
    }

    fun closeWidget() {
        val pageId = openPageId ?: return
        val controlId = openWidgetEvent?.controlId ?: return
        lesson
            .getInteractivePage(pageId)
            .getInteractiveWidget(controlId, WidgetType.YOUTUBE)
            .close()

        // Playback is stopped only after the widget close request has been made.
        youtubePlayback.stopVideo()
    }
}
