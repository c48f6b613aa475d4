/*
 * Adapts one lesson page stored as a realtime database tree to the InteractivePage interface, for
 * reading and for writing. On the read side, once pageReadySignal completes, listeners on the
 * title, style, screen shade, canvas and foreground annotation nodes (plus the whole page node for
 * Firebase-sourced pages) turn node values into PageContentEvent items; each annotation then gets
 * its widget attached, and the first snapshot marks initial sharing as finished. The write side
 * uses processWidget, applyEvent and uploadAddedImages. Both sides pick their converter through
 * converterFromVersion, so onPageSeenFromPlayer or onPageSeenFromFirebase must be called first.
 */
package com.norletor.iqplayer.realtime.adapter

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.cwbdocument.allImageResourceIds
import com.norletor.bindings.cwbdocument.isSupported
import com.norletor.commonplayer.realtime.database.RealtimeChildListener
import com.norletor.commonplayer.realtime.database.RealtimeNode
import com.norletor.commonplayer.realtime.database.RealtimeValue
import com.norletor.commonplayer.realtime.database.RealtimeValueListener
import com.norletor.commonplayer.realtime.database.RealtimeValueNode
import com.norletor.commonplayer.realtime.database.singleValueChangeEvent
import com.norletor.commonplayer.util.kotlin.asyncWithStack
import com.norletor.commonplayer.util.kotlin.collectAndLogError
import com.norletor.commonplayer.util.kotlin.invokeOnCompletion
import com.norletor.commonplayer.util.kotlin.unlimitedFlow
import com.norletor.iqplayer.cwb.sharedadapter.RecordConverter
import com.norletor.iqplayer.lesson.domain.AnnotationEventType
import com.norletor.iqplayer.lesson.domain.InteractivePage
import com.norletor.iqplayer.lesson.domain.InteractiveWidget
import com.norletor.iqplayer.lesson.domain.LessonResource
import com.norletor.iqplayer.lesson.domain.PageAnnotation
import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.PageContentEventType
import com.norletor.iqplayer.lesson.domain.PageContentSource
import com.norletor.iqplayer.lesson.domain.PageStyle
import com.norletor.iqplayer.lesson.domain.WidgetInfo
import com.norletor.iqplayer.lesson.domain.WidgetType
import com.norletor.iqplayer.realtime.adapter.database.EchoTrackingParentNode
import com.norletor.iqplayer.realtime.adapter.database.EchoTrackingValueNode
import com.norletor.iqplayer.realtime.adapter.pages.PageContentEditor
import com.norletor.iqplayer.realtime.adapter.pages.PageContentEventConverter
import com.norletor.iqplayer.util.math.SimpleRect
import com.norletor.iqplayer.util.uuid.toLowerCaseString
import com.norletor.iqplayer.util.uuid.toLppUuidElseNull
import com.norletor.wmb.messagingbus.exceptions.NotSupportedException
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import timber.log.Timber

class LppInteractivePage(
    val pageId: LppUuid,
    private val pageNode: RealtimeNode,
    private val versionProvider: LppVersionProvider,
    internal val uploadResourceById: suspend (UUID, LessonResource) -> Unit,
    private val uploadResourceForCSId: suspend (suspend () -> LessonResource) -> UUID,
    private val recordConverterProvider: (lppMajorVersion: Int) -> RecordConverter,
    private val scope: CoroutineScope,
    private val corruptPageAlert: () -> Unit,
    private val saveContent: () -> Unit
) : InteractivePage {
    /**
     * Source flags: whichever of onPageSeenFromPlayer or onPageSeenFromFirebase runs first sets
     * its flag, and the other call then does nothing, so at most one of the two is ever true
     * through those calls.
     */
    internal var isFromPlayer = false
    private var isFromFB = false

    /**
     * Each node is created on first use and lives at a fixed path under pageNode; the same
     * wrappers are read by the listeners below and handed to PageContentEditor for writes.
     */
    private val titleNode: EchoTrackingValueNode by lazy { EchoTrackingValueNode(pageNode.getNode("meta/title")) }
    private val screenShadeNode: EchoTrackingValueNode by lazy { EchoTrackingValueNode(pageNode.getNode("meta/screenshade")) }
    private val canvasNode: EchoTrackingValueNode by lazy { EchoTrackingValueNode(pageNode.getNode("meta/canvas")) }
    private val sizeNode: EchoTrackingValueNode by lazy { EchoTrackingValueNode(pageNode.getNode("meta/size")) }
    private val styleNode: EchoTrackingValueNode by lazy { EchoTrackingValueNode(pageNode.getNode("style")) }
    private val foregroundNode: EchoTrackingParentNode by lazy { EchoTrackingParentNode(pageNode.getNode("foreground/annotations")) }
    private val widgetsNode: RealtimeNode by lazy { pageNode.getNode("webWidgets/widgets") }

    /**
     * Filled on the read side by attachWidget and on the write side by processWidget, and passed
     * to PageContentEditor, which keeps both sides on one annotation-to-widget mapping.
     */
    private val widgetIdsByAnnotationId = mutableMapOf<UUID, UUID>()

    /**
     * The Throwable is ignored, so saveContent runs after every completed change, whether or not
     * it failed.
     */
    private val saveChangeCompletionListener: (Throwable?) -> Unit = { saveContent() }

    /**
     * Lazy start means the version node is read only when converterFromVersion awaits this on a
     * Firebase-sourced page.
     */
    private val converterFromRealtimeVersion: Deferred<PageContentEventConverter> =
        scope.asyncWithStack(start = CoroutineStart.LAZY) {
            val documentPageVersion = pageNode.getNode("version/minVersion").singleValueChangeEvent().string
            if (documentPageVersion == null) {
                corruptPageAlert()
            }
            val lppMajorVersion = lppMajorVersionFromDocumentPageVersion(documentPageVersion!!)
            val converter = PageContentEventConverter(recordConverterProvider(lppMajorVersion))
            // The converter is closed when the page's scope completes, not after each use.
            scope.invokeOnCompletion { converter.close() }
            converter
        }
    /**
     * Built from the player's own major version instead of the document's, for pages first seen
     * from the player.
     */
    private val converterFromPlayerVersion: Deferred<PageContentEventConverter> =
        scope.asyncWithStack(start = CoroutineStart.LAZY) {
            PageContentEventConverter(recordConverterProvider(versionProvider.lppMajorVersion)).apply {
                scope.invokeOnCompletion { close() }
            }
        }

    /**
     * Set to true only by pageContentEvents, when the first snapshot passes through.
     */
    internal val _isInitialSharingFinished = MutableStateFlow(false)
    val isInitialSharingFinished: MutableStateFlow<Boolean> get() = _isInitialSharingFinished

    /**
     * Completed by onPageSeenFromFirebase; the player path sets only its flag and does not
     * complete this.
     */
    internal val pageReadySignal: CompletableJob = Job()
    /**
     * Runs once per collector: it suspends until the page is ready, then registers all node
     * listeners in this order, so the snapshot listener is added last.
     */
    private val rawPageContentEvents: Flow<PageContentEvent> = unlimitedFlow {
        pageReadySignal.join()
        val converter = converterFromVersion()
        val cleanups = mutableListOf<() -> Unit>().apply {
            this += setupTitleEvents()
            this += setupBackgroundEvents(converter)
            this += setupScreenShadeEvents(converter)
            this += setupCanvasEvents(converter)
            this += setupAnnotationEvents(converter)
            this += setupSnapshotEvent(converter)
        }
        // When the collector stops, each cleanup removes its listener from its node.
        awaitClose { cleanups.forEach { cleanup -> cleanup() } }
    }

    /**
     * Each raw event is passed through attachWidget before emission; the local flag ensures the
     * state flow is written only once per collection.
     */
    override val pageContentEvents: Flow<PageContentEvent> = flow {
        var isInitialSharingMarked = false
        rawPageContentEvents.collectAndLogError { event ->
            emit(attachWidget(converterFromVersion(), event))
            // The first snapshot marks the end of the initial sharing
            if (!isInitialSharingMarked && event.type == PageContentEventType.SNAPSHOT) {
                isInitialSharingMarked = true
                _isInitialSharingFinished.value = true
            }
        }
    }

    /**
     * These four members are not supported by this page: each getter or call throws
     * NotSupportedException.
     */
    override val viewports: Flow<SimpleRect>
        get() = throw NotSupportedException("Not supported after mobile end-of-life")

    override val activeWidgetEvents: Nothing
        get() = throw NotSupportedException("Not supported after mobile end-of-life")

    override fun setViewport(viewport: SimpleRect): Nothing {
        throw NotSupportedException("Not supported after mobile end-of-life")
    }

    override fun openInteractiveWidget(
        widgetId: UUID,
        type: WidgetType
    ): String {
        throw NotSupportedException("Not supported after mobile end-of-life")
    }

    override fun getInteractiveWidget(
        widgetControlId: String,
        widgetType: WidgetType
    ): InteractiveWidget {
        throw NotSupportedException("Not supported after mobile end-of-life")
    }

    /**
     * Only annotation events whose annotation has a widgetId property that parses as an id are
     * changed. The widget map is read once from webWidgets/widgets/<id> and converted into a
     * WidgetInfo. A missing map or a conversion error is logged and the original event is passed
     * on, while cancellation is rethrown so that it still stops the collector.
     */
    internal suspend fun attachWidget(converter: PageContentEventConverter, event: PageContentEvent): PageContentEvent {
        if (event.type != PageContentEventType.ANNOTATION) return event

        val widgetIdString =
            event.annotationEventInfo.annotation?.properties?.get("widgetId") ?: return event
        val widgetId = widgetIdString.toLppUuidElseNull() ?: return event
        // Recorded before the lookup, so the mapping stays even when fetching the widget fails.
        widgetIdsByAnnotationId[event.annotationEventInfo.annotationId] = widgetId.uuid

        return try {
            val widgetMap = widgetsNode.getNode(widgetId.string).singleValueChangeEvent().map!!
            val widget = converter.convertMapToWidgetInfo(widgetId, widgetMap)
            PageContentEvent.getAnnotationEvent(
                event.annotationEventInfo.copy(
                    annotation = event.annotationEventInfo.annotation?.copy(
                        widget = widget
                    )
                )
            )
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            Timber.e(t)
            event
        }
    }

    /**
     * Images are uploaded one after another. A failure for one id is logged and the loop moves on
     * to the next, including the case where getResourceById returns null and the !! throws.
     */
    internal suspend fun uploadAnnotationRecordImages(
        annotationRecordHandle: AnnotationRecordHandle,
        getResourceById: suspend (UUID) -> LessonResource?
    ) {
        if (!annotationRecordHandle.isSupported) return

        val annotationResourceIds = annotationRecordHandle.allImageResourceIds
        for (resourceId in annotationResourceIds) {
            try {
                uploadResourceById(resourceId, getResourceById(resourceId)!!)
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                Timber.e(t)
            }
        }
    }

    /**
     * Throws IllegalStateException when no source has been recorded yet. A player-sourced page
     * uses the player's version; a Firebase-sourced page uses the version stored in the document.
     */
    internal suspend fun converterFromVersion(): PageContentEventConverter {
        if (!isFromPlayer && !isFromFB) {
            throw IllegalStateException()
        }
        return if (isFromPlayer) {
            converterFromPlayerVersion.await()
        } else {
            converterFromRealtimeVersion.await()
        }
    }

    /**
     * Only the text before the first dot is parsed: for example, "3.1.2" gives 3, and a
     * non-numeric first part makes toInt throw.
     */
    private fun lppMajorVersionFromDocumentPageVersion(documentPageVersion: String): Int =
        documentPageVersion.split(".")[0].toInt()

    /**
     * Unlike the Firebase path, this does not complete pageReadySignal.
     */
    fun onPageSeenFromPlayer() {
        if (!isFromPlayer && !isFromFB) {
            isFromPlayer = true
        }
    }

    /**
     * Completing the signal here is what lets rawPageContentEvents register its listeners.
     */
    fun onPageSeenFromFirebase() {
        if (!isFromPlayer && !isFromFB) {
            isFromFB = true
            pageReadySignal.complete()
        }
    }

    suspend fun awaitPageReady() {
        pageReadySignal.join()
    }

    private fun ProducerScope<PageContentEvent>.setupTitleEvents(): () -> Unit =
        setupValueEvents(titleNode, convert = TitleEventConverter)

    private fun ProducerScope<PageContentEvent>.setupBackgroundEvents(
        converter: PageContentEventConverter
    ): () -> Unit =
        setupValueEvents(styleNode, convert = ConvertBackgroundEvents(converter))

    private fun ProducerScope<PageContentEvent>.setupScreenShadeEvents(
        converter: PageContentEventConverter
    ): () -> Unit =
        setupValueEvents(screenShadeNode, convert = ScreenShadeEventsConverter(converter))

    private fun ProducerScope<PageContentEvent>.setupCanvasEvents(
        converter: PageContentEventConverter
    ): () -> Unit =
        setupValueEvents(canvasNode, convert = CanvasEventsConverter(converter))

    private fun ProducerScope<PageContentEvent>.setupAnnotationEvents(
        converter: PageContentEventConverter
    ): () -> Unit {
        // Keys whose add could not be converted; their next change counts as an add.
        val annotationListener = AnnotationEventListener(converter, this, mutableSetOf())
        // The listener is given this producer and the shared key set, and the returned lambda
        // detaches it again.
        foregroundNode.addChildListener(annotationListener)

        return { foregroundNode.removeChildListener(annotationListener) }
    }

    /**
     * Only Firebase-sourced pages get a snapshot, built from the whole page node with takeOne set;
     * other pages get a cleanup that does nothing.
     */
    private fun ProducerScope<PageContentEvent>.setupSnapshotEvent(
        converter: PageContentEventConverter
    ): () -> Unit =
        if (isFromFB) {
            setupValueEvents(
                pageNode,
                takeOne = true,
                convert = SnapshotEventConverter(converter)
            )
        } else {
            {}
        }

    /**
     * The same BooleanRef goes to both the listener and its remover, so both see one done flag;
     * the remover is returned as the cleanup.
     */
    private fun ProducerScope<PageContentEvent>.setupValueEvents(
        node: RealtimeValueNode,
        takeOne: Boolean = false,
        convert: (RealtimeValue) -> List<PageContentEvent>
    ): () -> Unit {
        val isDone = Ref.BooleanRef()
        val valueEventListener = ValueEventListener(isDone, convert, this, takeOne, node)
        node.addValueListener(valueEventListener)
        return ValueListenerRemover(isDone, node, valueEventListener)
    }

    /**
     * Runs per event: the widget rewrite, the write to the realtime nodes, then the image upload.
     */
    override suspend fun editPageContent(contentSource: PageContentSource) {
        // A Flow collects in order, so each event is handled completely before the next one is
        // taken.
        contentSource.pageContentEvents.collect(EditPageContentCollector<Unit>(this, contentSource))
    }

    /**
     * Annotation events get their widget rewritten, or are rebuilt from the same info when they
     * have no annotation. Snapshots have each foreground annotation rewritten. Every other event
     * type is returned unchanged.
     */
    internal suspend fun processWidget(
        event: PageContentEvent,
        contentSource: PageContentSource
    ): PageContentEvent = when (event.type) {
        PageContentEventType.ANNOTATION -> event.annotationEventInfo.annotation?.let { annotation ->
            PageContentEvent.getAnnotationEvent(
                event.annotationEventInfo.copy(
                    annotation = processWidget(annotation = annotation, contentSource = contentSource)
                )
            )
        } ?: PageContentEvent.getAnnotationEvent(event.annotationEventInfo)
        PageContentEventType.SNAPSHOT -> PageContentEvent.getPageSnapshotEvent(
            event.snapshot.copy(
                foreground = event.snapshot.foreground.map { annotation ->
                    processWidget(annotation = annotation, contentSource = contentSource)
                }
            )
        )
        else -> event
    }

    /**
     * Annotations without a widget pass through untouched. Otherwise the annotation-to-widget
     * mapping is recorded before the widget's lab resources are rewritten.
     */
    private suspend fun processWidget(
        annotation: PageAnnotation,
        contentSource: PageContentSource
    ): PageAnnotation {
        annotation.widget?.let { widgetInfo ->
            widgetIdsByAnnotationId[annotation.id] = widgetInfo.widgetId
            return annotation.copy(
                widget = updateWidgetWithCSIds(widget = widgetInfo, contentSource = contentSource)
            )
        }
        return annotation
    }

    /**
     * The image ids are reset on the result of clone(), not on annotation.record itself.
     */
    internal fun updatePageAnnotationWithNullImageIds(
        annotation: PageAnnotation
    ): PageAnnotation = annotation.copy(
        record = annotation.record.clone().apply { resetAllImageResourceIds() }
    )

    /**
     * Annotation ADD events upload their record's images and STYLE events upload their style
     * images. Snapshots use the package-level three-argument uploadAddedImages inside
     * coroutineScope, so this returns only after its child coroutines finish. Other event types
     * upload nothing.
     */
    internal suspend fun uploadAddedImages(
        event: PageContentEvent,
        getResourceById: suspend (UUID) -> LessonResource?
    ) {
        if (event.type == PageContentEventType.ANNOTATION &&
                event.annotationEventInfo.type == AnnotationEventType.ADD) {
            uploadAnnotationRecordImages(event.annotationEventInfo.annotation?.record!!, getResourceById)
            return
        }
        if (event.type == PageContentEventType.STYLE) {
            uploadStyleImages(event.style, getResourceById)
            return
        }
        if (event.type == PageContentEventType.SNAPSHOT) {
            coroutineScope { uploadAddedImages(event, this@LppInteractivePage, getResourceById) }
            return
        }
    }

    internal suspend fun uploadStyleImages(
        style: PageStyle,
        getResourceById: suspend (UUID) -> LessonResource?
    ) {
        // The background image and the style's annotation images upload concurrently, and the
        // function returns after all are done.
        coroutineScope {
            com.norletor.iqplayer.realtime.adapter.uploadStyleImages(this, style, this@LppInteractivePage, getResourceById)
        }
    }

    /**
     * Builds a PageContentEditor over every node, the widget map and the save listener, then
     * invokes it once for this event.
     */
    internal suspend fun applyEvent(event: PageContentEvent, converter: PageContentEventConverter) {
        PageContentEditor(
            event, titleNode, screenShadeNode, canvasNode,
            sizeNode, styleNode, foregroundNode, widgetsNode,
            pageNode, converter, widgetIdsByAnnotationId, versionProvider, saveChangeCompletionListener
        )()
    }

    private suspend fun updateWidgetWithCSIds(
        widget: WidgetInfo,
        contentSource: PageContentSource
    ): WidgetInfo {
        if (widget.type != WidgetType.LAB) {
            return widget
        }

        val labWidget = widget.labWidget!!
        val resourceReferenceToCSIdList =
            labWidget.resources.map { (resourceReference, resourceId) ->
                resourceReference to uploadResourceForCSId { contentSource.openResource(resourceId)!! }
            }
        return widget.copy(
            labWidget = labWidget.copy(
                activityJson = labWidget.activityJson.replaceWithCSIds(
                    resourceReferenceToCSIdList = resourceReferenceToCSIdList
                ),
                activityCollaborativeState = labWidget.activityCollaborativeState?.replaceWithCSIds(
                    resourceReferenceToCSIdList = resourceReferenceToCSIdList
                ),
                resources = emptyMap()
            )
        )
    }

    private fun String.replaceWithCSIds(resourceReferenceToCSIdList: List<Pair<String, UUID>>): String {
        var transformedSerializedLabStateString = this
        resourceReferenceToCSIdList.forEach { resourceReferenceToCSId ->
            transformedSerializedLabStateString = transformedSerializedLabStateString.replace(
                oldValue = resourceReferenceToCSId.first,
                newValue = "cs://${resourceReferenceToCSId.second.toLowerCaseString()}",
                ignoreCase = false
            )
        }
        return transformedSerializedLabStateString
    }
}
