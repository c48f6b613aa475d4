package com.norletor.iqplayer.realtime.adapter

import com.norletor.iqplayer.lesson.domain.PageAnnotation
import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.PageContentEventType
import com.norletor.iqplayer.lesson.domain.PageContentSource

import kotlinx.coroutines.flow.FlowCollector

/**
 * Applies edited page content events to the [LppInteractivePage]
 * and signals when the page is ready.
 */
internal class EditPageContentCollector<T>(
    private val page: LppInteractivePage,
    private val contentSource: PageContentSource,
) : FlowCollector<PageContentEvent> {
    override suspend fun emit(value: PageContentEvent) {
        // The annotation is first applied with null image ids. Once that event is applied
        // the added images are uploaded and the original annotation is applied again.
        val converter = page.converterFromVersion()
        val event = page.processWidget(value, contentSource)
        var annotationUpdate: PageAnnotation? = null
        // Only annotation events carrying an annotation get the two-pass apply below; every other
        // event is applied once.
        val newPageContentEvent = if (event.type == PageContentEventType.ANNOTATION &&
            event.annotationEventInfo.annotation != null) {
            annotationUpdate = event.annotationEventInfo.annotation
            PageContentEvent.getAnnotationEvent(
                event.annotationEventInfo.copy(annotation = page.updatePageAnnotationWithNullImageIds(event.annotationEventInfo.annotation!!))
            )
        } else {
            event
        }

        page.applyEvent(newPageContentEvent, converter)
        // Uploads read the original event, not the copy with null image ids.
        page.uploadAddedImages(event, OpenPageResource(contentSource))
        if (annotationUpdate != null) {
            val updateEvent = PageContentEvent.getAnnotationEvent(event.annotationEventInfo.copy(annotation = annotationUpdate))
            page.applyEvent(updateEvent, converter)
        }
        // Set only after every apply and upload above has finished, so waiters on the ready signal
        // see the fully applied page.
        page._isInitialSharingFinished.value = true
        page.pageReadySignal.complete()
    }
}
