/*
 * Turns context-menu actions on annotations into page content edits or into direct workspace
 * calls. Edits are sent as PageContentEvents into an unlimited channel. Each time the chosen page
 * id changes, the old channel is closed, and a new one is consumed as the content source of that
 * page's editPageContent, so later events reach the newly chosen page. Lock, unlock,
 * infinite-cloner and text edits work on cloned records and send UPDATE events, or REMOVE then ADD
 * for text edits. Group, clone and z-order changes act on the workspace's current selection.
 */
package com.norletor.iqplayer.workspace.interactor

import com.norletor.bindings.cwbdocument.LockState
import com.norletor.bindings.whiteboard.IWorkspace
import com.norletor.bindings.whiteboard.ZOrderManipulationOption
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

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class AnnotationAdornerDropDownInteractor(
    private val scope: CoroutineScope,
    internal val interactiveLesson: InteractiveLesson,
    private val cloneTextAnnotationWithText: (PageAnnotation, String) -> PageAnnotation?,
    private val convertInkToText: (UUID, PageAnnotation) -> Unit,
    labLessonId: Flow<UUID?>,
    private val analytics: Analytics,
    private val getWorkspace: () -> IWorkspace
) {

    /**
     * Replaced on every page change. trySend never suspends on an unlimited channel, and its
     * result is ignored.
     */
    internal var pageContentPublisher = Channel<PageContentEvent>(Channel.UNLIMITED)
    /**
     * A non-null lab lesson id wins over the open page id; for example, lab null and open page P
     * gives P. Emissions where both are null are dropped.
     */
    private val workspacePageId = combine(labLessonId, interactiveLesson.openPageIds) { labLessonId, openPageId ->
        labLessonId ?: openPageId
    }.filterNotNull()

    init {
        workspacePageId.launchWithStackIn(scope) { pageId ->
            pageContentPublisher.close()
            val publisher = Channel<PageContentEvent>(Channel.UNLIMITED)
            pageContentPublisher = publisher
            // Captures the local publisher rather than the field, so this page keeps reading its
            // own channel after the field is replaced again.
            scope.launchAndLogError {
                val page = interactiveLesson.getInteractivePage(pageId)
                page.editPageContent(SimplePageContentSource(publisher.consumeAsFlow()))
            }
        }
    }

    fun removeAnnotations(annotations: List<PageAnnotation>) {
        // Each annotation becomes one REMOVE event carrying the annotation itself; analytics then
        // records all the ids in one call, with the context menu as the source.
        annotations.map { PageContentEvent.getAnnotationEvent(AnnotationEventInfo(AnnotationEventType.REMOVE, it.id, null, it)) }
            .forEach { pageContentPublisher.trySend(it) }
        analytics.trackAnnotationsDeleted(
            annotations.map { it.id },
            AnnotationsDeletedSource.CONTEXT_MENU
        )
    }

    fun lockAnnotations(annotations: List<PageAnnotation>) {
        // Locking applies the basic lock, while unlocking passes a fresh default LockState.
        getContentEventsForLockState(annotations, LockState().lockBasic()).forEach {
            pageContentPublisher.trySend(it)
        }
    }

    fun unlockAnnotations(annotations: List<PageAnnotation>) {
        getContentEventsForLockState(annotations, LockState()).forEach {
            pageContentPublisher.trySend(it)
        }
    }

    /**
     * Grouping, ungrouping and cloning are delegated to whatever the workspace currently has
     * selected.
     */
    fun groupAnnotations(annotations: List<PageAnnotation>) {
        getWorkspace().groupSelectedAnnotations()
    }

    fun ungroupAnnotations(annotations: List<PageAnnotation>) {
        getWorkspace().ungroupSelectedAnnotations()
    }

    fun cloneAnnotations() {
        getWorkspace().cloneSelectedAnnotations()
    }

    fun setInfiniteCloner(annotations: List<PageAnnotation>, isInfiniteCloner: Boolean) {
        // Changes are applied to record.clone() rather than to the record itself, and each rebuilt
        // annotation is sent as one UPDATE event.
        annotations
            .map {
                PageAnnotation(
                    it.record.clone().apply {
                        setInfiniteCloner(isInfiniteCloner)
                        // Turning the infinite cloner on also applies the basic lock; turning it
                        // off resets to a default LockState, the same value unlockAnnotations
                        // uses.
                        lockState = if (isInfiniteCloner) LockState().lockBasic() else LockState()
                    },
                    it.widget
                )
            }
            .map {
                PageContentEvent.getAnnotationEvent(
                    AnnotationEventInfo(AnnotationEventType.UPDATE, it.id, null, it)
                )
            }.forEach { pageContentPublisher.trySend(it) }
    }

    fun bringToFront() {
        getWorkspace().changeSelectedAnnotationZOrder(ZOrderManipulationOption.BringToFront)
    }

    fun sendToBack() {
        getWorkspace().changeSelectedAnnotationZOrder(ZOrderManipulationOption.SendToBack)
    }

    fun convertToText(annotation: PageAnnotation) {
        scope.launch {
            // Suspends until a page id is available, preferring the lab lesson id, and tracks
            // analytics only after convertInkToText returns.
            convertInkToText(workspacePageId.first(), annotation)
            analytics.trackInkAnnotationConvertedToText()
        }
    }

    fun editTextAnnotation(annotation: PageAnnotation, text: String) {
        // If the cloner returns null, nothing is sent. Otherwise the old id is removed and then
        // the new annotation is added, in that order on the same channel.
        cloneTextAnnotationWithText(annotation, text)?.let { newAnnotation ->
            pageContentPublisher.trySend(PageContentEvent.getAnnotationEvent(AnnotationEventInfo(AnnotationEventType.REMOVE, annotation.id, null, null)))
            pageContentPublisher.trySend(PageContentEvent.getAnnotationEvent(AnnotationEventInfo(AnnotationEventType.ADD, newAnnotation.id, null, newAnnotation)))
        }
    }

    private fun getContentEventsForLockState(
        annotations: List<PageAnnotation>,
        lockState: LockState
    ): List<PageContentEvent> {
        return annotations
            .map { annotation ->
                val clonedRecord = annotation.record.clone().also { it.lockState = lockState }
                val updatedAnnotation = annotation.copy(record = clonedRecord)
                PageContentEvent.getAnnotationEvent(
                    AnnotationEventInfo(AnnotationEventType.UPDATE, annotation.id, null, updatedAnnotation)
                )
            }
    }
}
