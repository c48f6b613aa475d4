/*
 * Turns drop-down menu actions on selected annotations into page-content events for the current
 * workspace page. The init block follows the workspace page id. On each new id it closes the
 * previous channel, opens a fresh one and starts that page's editPageContent reading from it.
 * Every action method therefore just calls trySend on whichever channel is current. Z-order,
 * cloning and ink-to-text conversion are handed to injected collaborators, and removal, undo and
 * conversion also report to analytics.
 */
package com.norletor.iqplayer.workspace.domain

import com.norletor.commonplayer.util.kotlin.launchAndLogError
import com.norletor.commonplayer.util.kotlin.launchWithStackIn
import com.norletor.iqplayer.analytics.domain.Analytics
import com.norletor.iqplayer.analytics.domain.AnnotationsDeletedSource
import com.norletor.iqplayer.lesson.domain.AnnotationEventInfo
import com.norletor.iqplayer.lesson.domain.AnnotationEventType
import com.norletor.iqplayer.lesson.domain.InteractiveLesson
import com.norletor.iqplayer.lesson.domain.PageAnnotation
import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.SimplePageContentSource
import com.norletor.iqplayer.workspace.interactor.CwbZOrderStack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import java.util.UUID

class AnnotationAdornerDropDownInteractor(
    private val scope: CoroutineScope,
    private val interactiveLesson: InteractiveLesson,
    private val cloneTextAnnotationWithText: (PageAnnotation, String) -> PageAnnotation?,
    private val convertInkToText: (UUID, PageAnnotation) -> Unit,
    labLessonId: Flow<UUID>,
    private val analytics: Analytics,
    private val cwbZOrderStack: CwbZOrderStack,
    private val cloneAnnotation: () -> Unit
) {

    /**
     * A var because init replaces it on every page change; with unlimited capacity, trySend fails
     * only once the channel is closed, never because it is full.
     */
    private var pageContentPublisher = Channel<PageContentEvent>(Channel.UNLIMITED)

    // The lab lesson page, when present, takes precedence over the open page
    private val workspacePageId =
        labLessonId.combine(interactiveLesson.openPageIds) { labId, openId -> labId ?: openId }

    init {
        // Closing first lets the previous page's consumer flow finish after reading its buffered
        // events; sends made after the reassignment go to the new page's channel.
        workspacePageId.launchWithStackIn(scope) { pageId ->
            pageContentPublisher.close()
            val publisher = Channel<PageContentEvent>(Channel.UNLIMITED)
            pageContentPublisher = publisher

            // Launched separately so that collecting further page ids is not held up while this
            // page consumes its edits.
            scope.launchAndLogError {
                interactiveLesson.getInteractivePage(pageId)
                    .editPageContent(SimplePageContentSource(publisher.consumeAsFlow()))
            }
        }
    }

    /**
     * Sends one REMOVE event per annotation, carrying the annotation itself, then reports all ids
     * as a context-menu deletion, even when the list is empty.
     */
    fun removeAnnotations(annotations: List<PageAnnotation>) {
        annotations.map { it.toRemoveEvent() }.forEach(pageContentPublisher::trySend)
        analytics.trackAnnotationsDeleted(annotations.map { it.id }, AnnotationsDeletedSource.CONTEXT_MENU)
    }

    /**
     * Reverses removeAnnotations by sending ADD events with the same annotation objects, then
     * reports the undo with their ids.
     */
    fun undoRemoveAnnotations(annotations: List<PageAnnotation>) {
        annotations.map { it.toAddEvent() }.forEach(pageContentPublisher::trySend)
        analytics.trackUndoAnnotationsDeleted(annotations.map { it.id })
    }

    /**
     * Lock and unlock both send one UPDATE per annotation, whose record is cloned with the given
     * lock state; see toLockStateEvents.
     */
    fun lockAnnotations(annotations: List<PageAnnotation>) {
        annotations.toLockStateEvents(31)
            .forEach(pageContentPublisher::trySend)
    }

    fun unlockAnnotations(annotations: List<PageAnnotation>) {
        annotations.toLockStateEvents(0).forEach(pageContentPublisher::trySend)
    }

    fun cloneAnnotations() {
        cloneAnnotation()
    }

    /**
     * Each annotation is rebuilt from a record cloned with the flag and the same widget, then sent
     * as an UPDATE keyed by its id.
     */
    fun setInfiniteCloner(annotations: List<PageAnnotation>, isInfiniteCloner: Boolean) {
        annotations.map { PageAnnotation(it.record.cloneWithInfiniteCloner(isInfiniteCloner), it.widget) }
            .map { annotation ->
                PageContentEvent.getAnnotationEvent(
                    AnnotationEventInfo(
                        AnnotationEventType.UPDATE,
                        annotation.id,
                        annotation
                    )
                )
            }.forEach(pageContentPublisher::trySend)
    }
    
    fun bringToFront() {
        cwbZOrderStack.bringToFront()
    }

    fun sendToBack() {
        cwbZOrderStack.sendToBack()
    }

    /**
     * first() waits until both id flows have emitted, then uses the current workspace page;
     * analytics is tracked only if convertInkToText returns without throwing.
     */
    fun convertToText(annotation: PageAnnotation) {
        scope.launch {
            convertInkToText(workspacePageId.first(), annotation)
            analytics.trackInkAnnotationConvertedToText()
        }
    }

    /**
     * If the clone is null nothing is sent; otherwise the old annotation is removed by id with no
     * payload, and the clone is then added on the same channel.
     */
    fun editTextAnnotation(annotation: PageAnnotation, text: String) {
        cloneTextAnnotationWithText(annotation, text)?.let { newText ->
            pageContentPublisher.trySend(
                PageContentEvent.getAnnotationEvent(
                    AnnotationEventInfo(
                        AnnotationEventType.REMOVE,
                        annotation.id,
                        null
                    )
                )
            )
            pageContentPublisher.trySend(newText.toAddEvent())
        }
    }

    private fun PageAnnotation.toRemoveEvent() = PageContentEvent.getAnnotationEvent(
        AnnotationEventInfo(
            AnnotationEventType.REMOVE,
            id,
            this
        )
    )


    private fun PageAnnotation.toAddEvent() = PageContentEvent.getAnnotationEvent(
        AnnotationEventInfo(
            AnnotationEventType.ADD,
            id,
            this
        )
    )

    /**
     * Keeps list order, and each payload is a copy in which only the record is replaced by
     * cloneWithLock(lockState).
     */
    private fun List<PageAnnotation>.toLockStateEvents(
        lockState: Int
    ): List<PageContentEvent> =
        this.map { annotation ->
            PageContentEvent.getAnnotationEvent(
                AnnotationEventInfo(
                    AnnotationEventType.UPDATE,
                    annotation.id,
                    annotation.copy(
                        record = annotation.record.cloneWithLock(
                            lockState
                        )
                    )
                )
            )
        }
}
