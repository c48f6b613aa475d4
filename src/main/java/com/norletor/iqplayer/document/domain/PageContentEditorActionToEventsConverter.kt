/*
 * Records each editor call as a SourceMarked PageContentEvent appended to one list in call order,
 * including annotation calls made through foregroundEditor, which writes to the same list. Passing
 * each recorded event through toEditorAction and applying the results to an editor repeats the
 * calls, and toEvents runs a lambda against a fresh instance to capture what it calls.
 */
package com.norletor.iqplayer.document.domain

import com.norletor.iqplayer.lesson.domain.AnnotationEventInfo
import com.norletor.iqplayer.lesson.domain.AnnotationEventType
import com.norletor.iqplayer.lesson.domain.PageAnnotation
import com.norletor.iqplayer.lesson.domain.PageCanvas
import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.PageSnapshot
import com.norletor.iqplayer.lesson.domain.PageStyle
import com.norletor.iqplayer.lesson.domain.SourceMarked
import com.norletor.iqplayer.util.math.SimpleRect
import java.util.UUID

/**
 * A [PageContentEditor] implementation that converts method calls into ordered list of sourced events. The sourced
 * events correspond to [SourceMarked] [PageContentEvent]s that describe the method calls.
 */
internal class PageContentEditorActionToEventsConverter: PageContentEditor {
    /**
     * This class never clears the list, so it grows with every call; for example setTitle(s, "A")
     * then foregroundEditor.addAnnotation(s, a) leaves two entries, a TITLE event first and then
     * an ANNOTATION event of type ADD.
     */
    val sourcedEvents = mutableListOf<SourceMarked<PageContentEvent>>()

    /**
     * Being an inner class instance, it appends to this converter's sourcedEvents, so annotation
     * events interleave with page events in call order.
     */
    override val foregroundEditor: PageForegroundEditor = PageForegroundEditorActionToEventsHelper()

    /**
     * Adds no event; closing leaves the recorded list as it is.
     */
    override fun close() {
        super.close()
    }

    override fun setPage(source: String?, snapshot: PageSnapshot) {
        sourcedEvents.add(SourceMarked(source, PageContentEvent.getPageSnapshotEvent(snapshot)))
    }

    override fun setTitle(source: String?, title: String) {
        sourcedEvents.add(SourceMarked(source, PageContentEvent.getTitleEvent(title)))
    }

    override fun setStyle(source: String?, style: PageStyle) {
        sourcedEvents.add(SourceMarked(source, PageContentEvent.getStyleEvent(style)))
    }

    override fun setScreenShade(source: String?, screenShade: SimpleRect?) {
        sourcedEvents.add(SourceMarked(source, PageContentEvent.getScreenShadeEvent(screenShade)))
    }

    override fun setCanvas(source: String?, canvas: PageCanvas) {
        sourcedEvents.add(SourceMarked(source, PageContentEvent.getCanvasEvent(canvas)))
    }

    /**
     * An implementation of [PageForegroundEditor] that reports [addAnnotation], [updateAnnotation], and
     * [removeAnnotation] calls in the given order as sourced events.
     */
    private inner class PageForegroundEditorActionToEventsHelper: PageForegroundEditor {
        override fun addAnnotation(source: String?, annotation: PageAnnotation) {
            addOrUpdateAnnotation(source, AnnotationEventType.ADD, annotation)
        }

        override fun updateAnnotation(source: String?, annotation: PageAnnotation) {
            addOrUpdateAnnotation(source, AnnotationEventType.UPDATE, annotation)
        }

        /**
         * A removal carries only the id and leaves the annotation slot null, so replay passes just
         * the id to removeAnnotation.
         */
        override fun removeAnnotation(source: String?, id: UUID) {
            sourcedEvents.add(
                SourceMarked(
                    source,
                    PageContentEvent.getAnnotationEvent(AnnotationEventInfo(AnnotationEventType.REMOVE, id, null, null))
                )
            )
        }

        /**
         * ADD and UPDATE share this path: the id is taken from the annotation itself and the full
         * annotation is kept, which toEditorAction needs to be non-null when replaying.
         */
        private fun addOrUpdateAnnotation(source: String?, type: AnnotationEventType, annotation: PageAnnotation) {
            sourcedEvents.add(
                SourceMarked(
                    source,
                    PageContentEvent.getAnnotationEvent(AnnotationEventInfo(type, annotation.id, null, annotation))
                )
            )
        }
    }
}
