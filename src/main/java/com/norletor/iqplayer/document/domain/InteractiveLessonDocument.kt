package com.norletor.iqplayer.document.domain

import com.norletor.iqplayer.lesson.domain.InteractiveWidgetEvent
import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.PageContentEventType
import com.norletor.iqplayer.lesson.domain.SourceMarked
import com.norletor.iqplayer.lesson.domain.SourceMarkedPageContentSource
import com.norletor.iqplayer.lesson.domain.WidgetType
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

/**
 * A representation of a lesson's contents that is editable.
 */
abstract class InteractiveLessonDocument {

    /** A page of an [InteractiveLessonDocument]. */
    abstract inner class InteractiveLessonDocumentPage {

        /** Events for the widgets that are already open, followed by later open and close events. */
        val activeWidgetEvents: Flow<InteractiveWidgetEvent>
            get() = flow {
                // Currently open widgets are replayed as opened events first, so a collector that
                // starts late still learns about them before any live events.
                activeWidgets.forEach { (controlId, widget) ->
                    emit(
                        InteractiveWidgetEvent.getOpenedEvent(
                            widget.type, controlId, widget.widgetId
                        )
                    )
                }

                emitAll(_activeWidgetEvents)
            }

        /** The page content events produced by the editor actions, recording the resources they use. */
        val pageContentEvents: Flow<SourceMarked<PageContentEvent>>
            get() = flow {
                // flatMapConcat keeps command order: all events of one command are emitted before
                // the next command is handled.
                val events = pageContentCommands.flatMapConcat { it.toEvents().asFlow() }

                events.collect { marked ->
                    if (marked.value.type == PageContentEventType.ANNOTATION) {
                        encounteredResourceIds.addAll(
                            marked.value.annotationEventInfo.annotation?.imageIds ?: emptySet()
                        )
                    } else if (marked.value.type == PageContentEventType.STYLE) {
                        encounteredResourceIds.addAll(marked.value.style.imageIds)
                    } else if (marked.value.type == PageContentEventType.SNAPSHOT) {
                        encounteredResourceIds.addAll(
                            marked.value.snapshot.foreground.flatMap { it.imageIds } +
                                marked.value.snapshot.style.imageIds
                        )
                    }

                    // Image ids are recorded before the event is passed on, so a collector seeing
                    // an event can rely on its resources being in the set.
                    emit(marked)
                }
            }

        /**
         * With no replay or buffer, emit waits until every collector has received a command, and
         * commands sent with no collector are lost.
         */
        private val pageContentCommands: MutableSharedFlow<(PageContentEditor) -> Unit> =
            MutableSharedFlow()

        private val activeWidgets: MutableMap<String, InteractiveLessonDocumentWidget> = mutableMapOf()

        /**
         * The single slot gives tryEmit room to store an event without suspending; its result is
         * ignored.
         */
        private val _activeWidgetEvents: MutableSharedFlow<InteractiveWidgetEvent> =
            MutableSharedFlow(1)

        /**
         * Only grows; a set keeps each resource id once, however many events use it.
         */
        private val encounteredResourceIds: MutableSet<UUID> = mutableSetOf()

        /** Opens a widget for [controlId] and returns the callback that closes it. */
        fun openInteractiveWidget(controlId: String, type: WidgetType, widgetId: UUID): () -> Unit {
            val onClose: () -> Unit = {
                activeWidgets.remove(controlId)

                _activeWidgetEvents.tryEmit(
                    InteractiveWidgetEvent.getClosedEvent(
                        type, controlId, widgetId
                    )
                )
            }

            // Opening again with the same controlId replaces the earlier widget entry.
            activeWidgets[controlId] = InteractiveLessonDocumentWidget(type, widgetId)

            _activeWidgetEvents.tryEmit(
                InteractiveWidgetEvent.getOpenedEvent(
                    type, controlId, widgetId
                )
            )

            return onClose
        }

        /** Turns the events of [contentSource] into editor actions applied to this page. */
        suspend fun editPageContent(contentSource: SourceMarkedPageContentSource) {
            pageContentCommands.emitAll(
                contentSource.events
                    .onEach {
                        // Both hooks run before the event becomes an editor action, so its
                        // resource is added before the action is emitted.
                        trackAnnotationAttribution(it)
                        addResourceBeforeEvent(it, contentSource)
                    }
                    .map { it.toEditorAction() }
            )
        }

        protected abstract fun trackAnnotationAttribution(marked: SourceMarked<PageContentEvent>)

        protected abstract suspend fun addResourceBeforeEvent(
            marked: SourceMarked<PageContentEvent>,
            contentSource: SourceMarkedPageContentSource
        )
    }

    /** A widget that is open on an [InteractiveLessonDocumentPage]. */
    class InteractiveLessonDocumentWidget(
        val type: WidgetType,
        val widgetId: UUID
    )
}
