@file:JvmName("PageContentEditorKt")

package com.norletor.iqplayer.document.domain

import com.norletor.iqplayer.lesson.domain.AnnotationEventType
import com.norletor.iqplayer.lesson.domain.PageAnnotation
import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.PageContentEventType
import com.norletor.iqplayer.lesson.domain.SourceMarked
import timber.log.Timber

/**
 * [Builds and returns a lambda][editorAction] that executes API calls based on the [SourceMarked] [PageContentEvent]s.
 * Applying an editor to the returned lambda is equivalent to applying editor actions in the given order.
 */
fun SourceMarked<PageContentEvent>.toEditorAction(): (PageContentEditor) -> Unit {
    // Labelled so that an ADD or UPDATE with a null annotation can skip the editor call and return
    // early.
    return editorAction@{ it ->
        try {
            when (value.type) {
                PageContentEventType.SNAPSHOT -> it.setPage(source, value.snapshot)
                PageContentEventType.TITLE -> it.setTitle(source, value.title)
                PageContentEventType.STYLE -> it.setStyle(source, value.style)
                PageContentEventType.SCREENSHADE -> it.setScreenShade(source, value.screenShade)
                PageContentEventType.CANVAS -> it.setCanvas(source, value.canvas)
                PageContentEventType.ANNOTATION -> when (value.annotationEventInfo.type) {
                    // A null annotation is logged and the event is dropped, never passed on as
                    // null.
                    AnnotationEventType.ADD ->
                        it.foregroundEditor.addAnnotation(source, value.annotationEventInfo.annotation.logErrorIfNull() ?: return@editorAction)
                    AnnotationEventType.UPDATE ->
                        it.foregroundEditor.updateAnnotation(source, value.annotationEventInfo.annotation.logErrorIfNull() ?: return@editorAction)
                    // Needs only the id, so no null check is done.
                    AnnotationEventType.REMOVE ->
                        it.foregroundEditor.removeAnnotation(source, value.annotationEventInfo.annotationId)
                }
            }
        } catch (e: Exception) {
            // Errors from reading the event or from the editor are logged and swallowed, so the
            // action never throws.
            Timber.e(e)
        }
    }
}

/**
 * Returns the receiver unchanged so the caller can chain it with ?:.
 */
private fun PageAnnotation?.logErrorIfNull(): PageAnnotation? {
    if (this == null) Timber.e(IllegalArgumentException("Expected non-null annotation"))
    return this
}

/**
 * Applies this action to a [PageContentEditorActionToEventsConverter] and returns the recorded list of
 * [SourceMarked] [PageContentEvent]s.
 */
fun ((PageContentEditor) -> Unit).toEvents(): List<SourceMarked<PageContentEvent>> =
    PageContentEditorActionToEventsConverter().also(this).sourcedEvents
