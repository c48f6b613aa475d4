/*
 * Adapts a lesson document that loads asynchronously to the LocalInteractiveLesson interface. Most
 * editing, resource and save calls suspend until the Deferred document completes and then forward
 * to it. Open lab lesson, open page, error and viewport state are held in state flows and
 * deferreds, so callers can subscribe before or after the values are set. Pages are created lazily
 * for each page id and cached; each page sends its content events to the document after first
 * adding the image resources those events refer to and recording annotation attribution. Widgets
 * opened on a page get a control id, are kept in the page's maps, and announce opened and closed
 * events on the page's shared event flow.
 */
package com.norletor.iqplayer.document.domain

import com.norletor.commonplayer.util.kotlin.completedOrNull
import com.norletor.commonplayer.util.kotlin.mutablePublishFlow
import com.norletor.commonplayer.util.kotlin.onEachAndLogError
import com.norletor.iqplayer.attribution.AttributionInteractor
import com.norletor.iqplayer.lesson.domain.AnnotationEventType
import com.norletor.iqplayer.lesson.domain.DocumentStructureEvent
import com.norletor.iqplayer.lesson.domain.InteractiveWidget
import com.norletor.iqplayer.lesson.domain.InteractiveWidgetEvent
import com.norletor.iqplayer.lesson.domain.LabInteractiveWidget
import com.norletor.iqplayer.lesson.domain.LessonResource
import com.norletor.iqplayer.lesson.domain.LocalInteractiveLesson
import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.PageContentEventType
import com.norletor.iqplayer.lesson.domain.SourceMarked
import com.norletor.iqplayer.lesson.domain.SourceMarkedInteractivePage
import com.norletor.iqplayer.lesson.domain.SourceMarkedPageContentSource
import com.norletor.iqplayer.lesson.domain.WidgetType
import com.norletor.iqplayer.lesson.domain.YouTubeInteractiveWidget
import com.norletor.iqplayer.notebook.adapter.internal.reading.CdcTypeAndVersion
import com.norletor.iqplayer.util.math.SimpleRect
import com.norletor.iqplayer.util.time.nextUniqueMillisecondFromEpoch
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import timber.log.Timber

/**
 * @param attributionInteractor If specified, attribution entries will be written to it, as attribution data is
 * received from the annotations. */
internal class InteractiveLessonDocument(
        document: Deferred<LessonDocument>,
        override val isAdvancedEditingEnabled: Flow<Boolean>,
        private val attributionInteractor: AttributionInteractor? = null) : LocalInteractiveLesson
{
    // The suspending operations below await this before touching the document; the inner page
    // class also reaches it through the enclosing instance.
    internal val document: Deferred<LessonDocument> = document

    // Cache of pages keyed by page id, filled lazily by getInteractivePage, so repeated lookups of
    // one id return the same page with its widgets and flows.
    private val pages = mutableMapOf<UUID, InteractiveLessonDocumentPage>()

    // Concurrent map so the CDC source path getter and setter can be called from different
    // threads; a later set for the same type and version replaces the earlier path.
    private val cdcSourcePaths: ConcurrentHashMap<CdcTypeAndVersion, String> = ConcurrentHashMap()

    // Completed at most once: complete ignores calls after the first, so only the first error
    // passed to setError can reach fetchError.
    private val _error = CompletableDeferred<SourceMarked<Throwable>>()

    // Null until a lab lesson is opened; as a StateFlow it hands new collectors the current id at
    // once and does not re-emit an equal value.
    private val _openLabLessonId = MutableStateFlow<UUID?>(null)
    override val openLabLessonId: Flow<UUID?> = _openLabLessonId

    // Starts as null so that openPageIds, which filters nulls out, emits nothing until
    // setOpenPageId is first called.
    private val _openPageIds = MutableStateFlow<SourceMarked<UUID>?>(null)
    override val openPageIds: Flow<SourceMarked<UUID>> = _openPageIds.filterNotNull()

    override fun setError(error: SourceMarked<Throwable>) {
        _error.complete(error)
    }

    // Whichever comes first wins: the loaded document's own error (a locked file), or an error set on the lesson.
    override suspend fun fetchError(): SourceMarked<Throwable>? {
        // merge collects both flows concurrently, and first() returns whichever value arrives
        // first, then cancels the other collection.
        return merge(
            FetchErrorMappedFlow(FetchErrorAwaitDeferred(document)::invoke.asFlow()),
            FetchErrorAwaitCompletable(_error)::invoke.asFlow()
        ).first()
    }

    override fun setOpenLabLessonId(labLessonId: UUID?) {
        // The previous id is read before overwriting so it can be compared. Example: switching
        // from lab A to lab B resets A, setting null while A is open resets A, and setting A again
        // while A is open resets nothing.
        val oldId = _openLabLessonId.value
        _openLabLessonId.value = labLessonId

        // If the document has not finished loading, completedOrNull yields null and the reset is
        // skipped instead of waiting for the load.
        if (oldId != null && oldId != labLessonId) {
            // the lab lesson that was closed or switched from gets its page content reset.
            document.completedOrNull?.resetPageContent(pageId = oldId)
        }
    }

    override fun setOpenPageId(pageId: SourceMarked<UUID>) {
        _openPageIds.value = pageId
    }

    override fun getInteractivePage(pageId: UUID): SourceMarkedInteractivePage {
        // Building a page does not touch the document, so pages can be handed out before the
        // document has loaded.
        return pages.getOrPut(pageId) { InteractiveLessonDocumentPage(pageId) }
    }

    override suspend fun editDocumentStructure(events: Flow<SourceMarked<DocumentStructureEvent>>) {
        val lessonDocument = document.await()
        return lessonDocument.editDocumentStructure(EditDocumentStructureMapFlow(events))
    }

    override suspend fun resolveResourceId(resourceId: UUID): LessonResource {
        val lessonDocument = document.await()
        return lessonDocument.resolveResourceId(resourceId)
    }

    override suspend fun saveFilePreview(byteArray: ByteArray) {
        val lessonDocument = document.await()
        lessonDocument.saveFilePreview(byteArray)
    }

    override suspend fun saveFile(timeoutMillis: Long) {
        // Unlike the other operations, saving gives up if the document has not loaded within
        // timeoutMillis: withTimeoutOrNull yields null and the method returns without saving or
        // throwing.
        val lessonDocument = withTimeoutOrNull(timeoutMillis) { document.await() } ?: return
        return lessonDocument.saveFile()
    }

    override suspend fun saveFileCopy(destPath: String) {
        val lessonDocument = document.await()
        lessonDocument.saveFileCopy(destPath)
    }

    override fun getCdcSourcePath(type: String, version: String): String? {
        // Lookups rely on the equality of CdcTypeAndVersion; a pair that was never set returns
        // null.
        return cdcSourcePaths[CdcTypeAndVersion(type, version)]
    }

    override fun setCdcSourcePath(type: String, version: String, sourcePath: String) {
        cdcSourcePaths[CdcTypeAndVersion(type, version)] = sourcePath
    }

    internal inner class InteractiveLessonDocumentPage(internal val pageId: UUID) : SourceMarkedInteractivePage {
        /**
         * Every widget opened on this page, keyed by control id. Closed widgets stay here, so
         * getInteractiveWidget still returns a widget after it has closed.
         */
        private val widgets = mutableMapOf<String, InteractiveLessonDocumentWidget>()

        /**
         * Only widgets that are still open; a widget's onClose removes its entry, and
         * activeWidgetEvents replays these entries to new collectors.
         */
        internal val activeWidgets = mutableMapOf<String, InteractiveLessonDocumentWidget>()

        /**
         * Resource ids already handled on this page. addResourcesBeforeEvent skips these ids, so a
         * resource referred to by many events is offered to the document only once.
         */
        internal val encounteredResourceIds: MutableSet<UUID> = mutableSetOf(UUID(0, 0))

        /**
         * Shared stream of opened and closed events; tryEmit lets the non-suspending open and
         * close paths publish to it.
         */
        internal val _activeWidgetEvents = mutablePublishFlow<InteractiveWidgetEvent>()

        /**
         * Holds the latest viewport set on the page and is read by ViewportsFlow.
         */
        internal val _viewports = MutableStateFlow<SourceMarked<SimpleRect>?>(null)

        internal suspend fun addResourcesBeforeEvent(
            imageIds: Set<UUID>,
            resourceIdsToIgnore: Set<UUID>,
            contentSource: SourceMarkedPageContentSource) {
            // The set difference drops ids already seen before any lookup. A failed lookup or add
            // is logged without stopping the loop, and the id is still recorded, so it is not
            // retried later. Example: imageIds {a, b} with {a} ignored resolves, adds and records
            // only b.
            for (imageId in imageIds - resourceIdsToIgnore) {
                try {
                    // The !! turns a null resolution into an exception, which the Throwable
                    // handler below logs.
                    val resource = contentSource.resolveResourceId(imageId)!!
                    outerDocument().document.await()
                        .addResource(this.pageId, imageId, resource, contentSource.preferOpenResourceForwarding)
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so the catch-all below does not swallow the
                    // coroutine's cancellation.
                    throw e
                } catch (e: Throwable) {
                    Timber.e(e)
                }

                encounteredResourceIds.add(imageId)
            }
        }

        override suspend fun editPageContent(contentSource: SourceMarkedPageContentSource) {
            // For each event, the onEach step adds its resources and then records attribution
            // before map turns it into an editor action, so the document receives an event only
            // after its resources were offered.
            val lessonDocument = document.await()
            val events = contentSource.pageContentEvents
                .onEachAndLogError {
                    addResourceBeforeEvent(it, contentSource)
                    trackAnnotationAttribution(it)
                }
            return lessonDocument.editPageContent(this.pageId, events.map { it.toEditorAction() })
        }

        private fun outerDocument(): InteractiveLessonDocument {
            return this@InteractiveLessonDocument
        }

        /**
         * Each collection builds a new flow. Widgets that are already open come first as opened
         * events, and the unlimited buffer keeps emission from suspending when the collector is
         * slow.
         */
        override val activeWidgetEvents: Flow<InteractiveWidgetEvent>
            get() = flow {
                    // Replay the widgets that are already open before the live events.
                    activeWidgets.forEach { (widgetControlId, widget) ->
                        emit(InteractiveWidgetEvent.getOpenedEvent(widget.type, widgetControlId, widget.widgetId))
                    }
                    emitAll(_activeWidgetEvents)
                }
                .buffer(Channel.UNLIMITED)

        override fun openInteractiveWidget(widgetId: UUID, type: WidgetType): String {
            // The string form of nextUniqueMillisecondFromEpoch keys both widget maps and appears
            // in the opened and closed events.
            val widgetControlId: String = nextUniqueMillisecondFromEpoch.toString()
            // The callback captures this control id, type and widget id, so the closed event
            // matches the opened one. It removes the widget only from activeWidgets, which leaves
            // it retrievable.
            val onClose: () -> Unit = {
                activeWidgets.remove(widgetControlId)
                _activeWidgetEvents.tryEmit(
                        InteractiveWidgetEvent.getClosedEvent(
                                type,
                                widgetControlId,
                                widgetId))
            }
            val widget = when (type) {
                WidgetType.YOUTUBE -> InteractiveLessonDocumentYouTubeWidget(widgetId, onClose)
                WidgetType.LAB -> InteractiveLessonDocumentLabWidget(widgetId, onClose)
                // Add-on and unknown widgets are stored with the requested type, matching the
                // opened and closed events.
                WidgetType.ADDON, WidgetType.UNKNOWN -> InteractiveLessonDocumentWidget(type, widgetId, onClose)
            }
            // The widget is stored before the opened event is emitted, so getInteractiveWidget
            // already resolves the control id when a collector receives that event.
            widgets[widgetControlId] = widget
            activeWidgets[widgetControlId] = widget

            _activeWidgetEvents.tryEmit(
                    InteractiveWidgetEvent.getOpenedEvent(
                            type,
                            widgetControlId,
                            widgetId))

            return widgetControlId
        }

        override fun getInteractiveWidget(widgetControlId: String, widgetType: WidgetType)
                : InteractiveWidget {
            // The lookup uses the control id alone and does not consult widgetType; an unknown id
            // makes requireNotNull throw IllegalArgumentException.
            val widget = widgets.get(widgetControlId)

            requireNotNull(widget) { "No widget at widgetControlId: $widgetControlId." }

            return widget
        }

        override fun setViewport(viewport: SourceMarked<SimpleRect>) {
            _viewports.value = viewport
        }

        override val viewports: Flow<SourceMarked<SimpleRect>>
            get() = flow {
                    // Until setViewport is first called, the page's canvas bounds; then the latest viewport.
                    ViewportsFlow(this@InteractiveLessonDocumentPage)(this)
                }

        override val pageContentEvents: Flow<SourceMarked<PageContentEvent>>
            get() = flow {
                    // Each collection creates a new PageContentEventsFlow over both the outer
                    // document and this page.
                    PageContentEventsFlow(this@InteractiveLessonDocument, this@InteractiveLessonDocumentPage)(this)
                }

        internal suspend fun addResourceBeforeEvent(
            event: SourceMarked<PageContentEvent>, contentSource: SourceMarkedPageContentSource) {
            // Annotation removals need no resources. Other annotation events, style events and
            // snapshot events are scanned, with the page's encountered set passed as the ids to
            // ignore.
            if (event.value.type === PageContentEventType.ANNOTATION && event.value.annotationEventInfo.type !== AnnotationEventType.REMOVE) {
                addAnnotationResourceBeforeEvent(contentSource, event, encounteredResourceIds)
            } else if (event.value.type === PageContentEventType.STYLE) {
                addStyleResourceBeforeEvent(contentSource, event, encounteredResourceIds)
            } else if (event.value.type === PageContentEventType.SNAPSHOT) {
                addSnapshotResourceBeforeEvent(contentSource, event, encounteredResourceIds)
            }
        }

        internal fun trackAnnotationAttribution(event: SourceMarked<PageContentEvent>) {
            // Only annotation events reach the attribution interactor; with no interactor, the
            // safe calls skip the attribution.
            if (event.value.type == PageContentEventType.ANNOTATION && event.source != "lab_share") {
                // Annotation changes shared from a lab are not attributed.
                when (event.value.annotationEventInfo.type) {
                    AnnotationEventType.ADD ->
                        attributionInteractor?.addAnnotationAttribution(
                            event.value.annotationEventInfo.annotationId,
                            event.value.annotationEventInfo.originatorId
                        )
                    AnnotationEventType.REMOVE ->
                        attributionInteractor?.removeAnnotationAttribution(
                            event.value.annotationEventInfo.annotationId)
                    else -> { /* ignore */ }
                }
            }
        }

        private suspend fun addAnnotationResourceBeforeEvent(
            contentSource: SourceMarkedPageContentSource,
            event: SourceMarked<PageContentEvent>,
            resourceIdsToIgnore: Set<UUID>) {
            // A non-removal annotation event must carry its annotation; if the annotation is null,
            // the !! throws here, before the per-resource handling.
            event
                .value.annotationEventInfo
                .annotation!!
                .supportedResourceIds
                .let { addResourcesBeforeEvent(it, resourceIdsToIgnore, contentSource) }
        }

        private suspend fun addStyleResourceBeforeEvent(
            contentSource: SourceMarkedPageContentSource,
            event: SourceMarked<PageContentEvent>,
            resourceIdsToIgnore: Set<UUID>) {
            addResourcesBeforeEvent(event.value.style.imageIds, resourceIdsToIgnore, contentSource)
        }

        private suspend fun addSnapshotResourceBeforeEvent(
            contentSource: SourceMarkedPageContentSource,
            event: SourceMarked<PageContentEvent>,
            resourceIdsToIgnore: Set<UUID>) {

            // A snapshot needs its style images plus the supported resources of every foreground
            // item; the combined set then goes through the same skipping as other events.
            val imageIds = event.value.snapshot.style.imageIds +
                    event.value.snapshot.foreground.flatMap { it.supportedResourceIds }
            addResourcesBeforeEvent(imageIds, resourceIdsToIgnore, contentSource)
        }
    }

    // Base widget for every type; it is open so the lab and YouTube widgets can add their own
    // interfaces.
    internal open inner class InteractiveLessonDocumentWidget(val type: WidgetType,
                                                                     val widgetId: UUID,
                                                                     private val onClose: () -> Unit) : InteractiveWidget {
        private val _isCloseds = MutableStateFlow(false)
        override val isCloseds: Flow<Boolean>
            get() = _isCloseds

        override fun close() {
            // onClose runs first, so the widget leaves activeWidgets and the closed event is
            // published before isCloseds turns true.
            onClose()
            _isCloseds.value = true
        }
    }

    private inner class InteractiveLessonDocumentLabWidget(widgetId: UUID, onClose: () -> Unit):
            InteractiveLessonDocumentWidget(WidgetType.LAB, widgetId, onClose), LabInteractiveWidget {
        /**
         * Null until the first reset, so resets emits nothing at first. Each reset stores a fresh
         * value from nextUniqueMillisecondFromEpoch so that consecutive resets differ and the
         * StateFlow does not drop one as equal.
         */
        private val _resets = MutableStateFlow<Long?>(null)
        override val resets: Flow<Long>
            get() = _resets.filterNotNull()

        override fun reset() {
            _resets.tryEmit(nextUniqueMillisecondFromEpoch)
        }
    }

    private inner class InteractiveLessonDocumentYouTubeWidget(widgetId: UUID, onClose: () -> Unit):
            InteractiveLessonDocumentWidget(WidgetType.YOUTUBE, widgetId, onClose), YouTubeInteractiveWidget

    // Cold flow: each collector waits for the document, then receives its structure edits mapped
    // by DocumentStructureEventsMapFlow.
    override val documentStructureEvents: Flow<SourceMarked<DocumentStructureEvent>> = flow {
                    val lessonDocument = document.await()
                    emitAll(DocumentStructureEventsMapFlow(lessonDocument.documentStructureEdits))
                }
}
