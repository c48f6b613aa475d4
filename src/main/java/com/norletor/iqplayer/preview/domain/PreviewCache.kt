/*
 * Builds preview images, titles and content summaries for the lesson's pages, and serves them as
 * flows keyed by page id or by preview request. Each PagePreviewHelper takes one page's content
 * events and turns them into per-page counts, image loaders and generation signals.
 * generatePreview renders one image per prepared size, publishes it on a shared live flow and
 * saves it to the data store. getPreviews reads a stored image first and then follows the live
 * flow. Title and summary flows are created on demand in shared maps, so readers and writers reach
 * the same flow whichever comes first.
 */
package com.norletor.iqplayer.preview.domain

import com.norletor.bindings.cwbdocument.backgroundImageId
import com.norletor.commonplayer.util.kotlin.emitAllOnCompletion
import com.norletor.commonplayer.util.kotlin.firstToEmit
import com.norletor.commonplayer.util.kotlin.launchAndLogError
import com.norletor.commonplayer.util.kotlin.launchAndLogErrorIn
import com.norletor.commonplayer.util.kotlin.mutablePublishFlow
import com.norletor.commonplayer.util.kotlin.mutableReplayFlow
import com.norletor.iqplayer.lab.domain.ActivityJsonParser
import com.norletor.iqplayer.lesson.domain.AnnotationEventType
import com.norletor.iqplayer.lesson.domain.BytesLessonResource
import com.norletor.iqplayer.lesson.domain.InteractiveLesson
import com.norletor.iqplayer.lesson.domain.LessonResource
import com.norletor.iqplayer.lesson.domain.PageAnnotation
import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.PageContentEventType
import com.norletor.iqplayer.lesson.domain.PageStyle
import com.norletor.iqplayer.util.math.SimplePoint
import com.norletor.iqplayer.util.notebook.ifNotSupported
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import timber.log.Timber

/**
 * Generates and caches previews of the pages in the lesson.
 */
open class PreviewCache(
    private val scope: CoroutineScope,
    internal val lesson: InteractiveLesson,
    private val previewDataStore: PreviewDataStore,
    internal val previewGeneratorPool: PreviewGeneratorPool,
    internal val imageProvider: ImageProvider,
    private val activityJsonParser: ActivityJsonParser
) {

    internal data class GeneratedPreview(
        val request: PreviewRequest,
        val buffer: ByteArray
    )

    /**
     * Unlimited capacity, so sends to this channel never suspend or fail for lack of space.
     */
    internal val pendingPageIdChannel: Channel<UUID> = Channel(Channel.UNLIMITED)

    /**
     * A set, so adding the same size twice still yields one preview per size.
     */
    private val prepareSizes = mutableSetOf<SimplePoint>()
    /**
     * Carries every freshly generated preview; getPreviews filters it by request.
     */
    private val generatedPreviews: MutableSharedFlow<GeneratedPreview> = mutablePublishFlow()
    private val titlesByPageId = mutableMapOf<UUID, MutableSharedFlow<String>>()
    private val contentSummariesByPageId = mutableMapOf<UUID, MutableSharedFlow<ContentSummary>>()
    /**
     * Holds the open lab page id when there is one, otherwise the value taken from
     * lesson.openPageIds.
     */
    internal var workspacePageId = MutableStateFlow<UUID?>(null)

    init {
        combine(lesson.openLabLessonId, lesson.openPageIds, ::Pair).launchAndLogErrorIn(scope) {
            (openLabPageId, openWorkspacePageIds) ->
            workspacePageId.value = openLabPageId ?: openWorkspacePageIds
        }
    }

    /**
     * Only affects generatePreview runs that start after the size is added.
     */
    open fun addPreviewSizeToPrepare(size: SimplePoint) {
        prepareSizes.add(size)
    }

    open fun preparePreviews() {
        scope.launchAndLogError { generateAllPreviews() }
    }

    open suspend fun generateAllPreviews() {
        coroutineScope {
            generateAllPreviews(this@PreviewCache)
        }
    }

    /**
     * Tracks one page's content so that its previews and its content summary can be rebuilt as
     * events arrive; its counters go up on add and down on remove.
     */
    internal inner class PagePreviewHelper(
        internal val pageId: UUID,
        val generator: PreviewGenerator,
        val isOpenPage: Boolean
    ) {
        private var isFirst: Boolean = true
        private var annotationCount: Int = 0
        private var wholeClassLabWidgetAnnotationCount = 0
        private var individualLabWidgetAnnotationCount = 0
        private var collaborativeLabWidgetAnnotationCount = 0
        private var youTubeWidgetAnnotationCount = 0
        internal var unsupportedAnnotationCount = 0
        private var highestZIndex = 0.0
        private var isSaved = true
        internal var isSynced = false
        /**
         * Only filled for annotations with exactly one image, so that a page holding a single lab
         * widget can use that image as its preview.
         */
        internal val imageSingleByAnnotationId = mutableMapOf<UUID, suspend () -> LessonResource>()
        private val onAnnotationRemovedDelegates = mutableMapOf<UUID, () -> Unit>()
        /**
         * Conflated, so a burst of events leaves at most one pending generation signal.
         */
        internal val generateSignals = Channel<Unit>(Channel.CONFLATED)

        /**
         * The finally block resets the generator whether generation ends normally, fails or is
         * cancelled.
         */
        suspend fun generatePreviews(): Job = try {
            coroutineScope {
                launchGeneratePreviewsAndMonitor(this@PreviewCache, this@PagePreviewHelper)
            }
        } finally {
            generator.reset()
        }

        fun processPageContentEvent(pageContentEvent: PageContentEvent) {
            when (pageContentEvent.type) {
                PageContentEventType.TITLE -> processTitle(pageContentEvent.title)
                PageContentEventType.STYLE -> processStyle(pageContentEvent.style)
                PageContentEventType.ANNOTATION -> {
                    pageContentEvent.annotationEventInfo.run {
                        when (type) {
                            // ADD events must carry an annotation; the non-null assertion throws
                            // otherwise.
                            AnnotationEventType.ADD -> processAddedAnnotation(annotation!!)
                            AnnotationEventType.REMOVE -> processRemovedAnnotation(annotationId)
                            else -> Unit
                        }
                    }
                }
                // Running the removal delegates first takes back the counts and single-image
                // entries from earlier events, so the snapshot's annotations are not counted
                // twice.
                PageContentEventType.SNAPSHOT -> {
                    // Clear out the delegates for this synced page
                    onAnnotationRemovedDelegates.values.forEach { it() }
                    onAnnotationRemovedDelegates.clear()

                    processTitle(pageContentEvent.snapshot.title)
                    processStyle(pageContentEvent.snapshot.style)
                    pageContentEvent.snapshot.foreground.forEach {
                        processAddedAnnotation(it)
                    }
                    isSynced = true
                    // Emitted here because updates made before isSynced was set sent no summary.
                    sendContentSummary()
                }
                else -> Unit
            }
            // Only signal generation once the page has been synced
            if (isSynced) generateSignals.trySend(Unit)
        }

        private fun processTitle(title: String) {
            // The replay flow keeps the title, which lets fetchImage wait on it with first().
            titlesByPageId.getOrCreateReplayFlow(pageId).tryEmit(title)
        }

        private fun processStyle(style: PageStyle) {
            style.record.backgroundImageId?.let { backgroundImageId ->
                generator.setImageBufferProvider(backgroundImageId) {
                    resolveStyleAsset(this@PreviewCache, backgroundImageId)
                }
            }
            style.annotations.forEach {
                // Style annotations are counted and given image loaders just like foreground
                // annotations.
                processAddedAnnotation(PageAnnotation(it))
            }
        }

        private fun processAddedAnnotation(annotation: PageAnnotation) {
            updateContentSummaryCounts(annotation, 1)
            annotation.imageIds.forEach { uuid ->
                // Loads the image once the page title is known
                suspend fun fetchImage(): LessonResource {
                    // Suspends until the page has a title.
                    val title = titlesByPageId.getOrCreateReplayFlow(pageId).first()
                    return imageProvider.fetchAnnotationImage(uuid, title, annotation).resource
                }
                generator.setImageBufferProvider(uuid, ::fetchImage)
                if (annotation.imageIds.size == 1) {
                    imageSingleByAnnotationId[annotation.id] = ::fetchImage
                }
            }
            // Registered per annotation id, so adding an annotation again with the same id
            // replaces the earlier delegate.
            onAnnotationRemovedDelegates[annotation.id] = {
                updateContentSummaryCounts(annotation, -1)
                imageSingleByAnnotationId.remove(annotation.id)
            }
        }

        private fun processRemovedAnnotation(annotationId: UUID) {
            onAnnotationRemovedDelegates[annotationId]?.invoke()
        }

        /**
         * adjustment is +1 on add and -1 on remove. For example, adding a collaborative,
         * whole-class lab widget raises annotationCount, collaborativeLabWidgetAnnotationCount and
         * wholeClassLabWidgetAnnotationCount by one each.
         */
        fun updateContentSummaryCounts(annotation: PageAnnotation, adjustment: Int) {
            annotationCount += adjustment
            annotation.widget?.labWidget?.let { labWidget ->
                activityJsonParser.parse(labWidget.activityJson)?.let {
                    if (it.isCollaborative) collaborativeLabWidgetAnnotationCount += adjustment
                    else individualLabWidgetAnnotationCount += adjustment
                    if (it.isWholeClass) {
                        wholeClassLabWidgetAnnotationCount += adjustment
                    }
                }
            }
            if (annotation.widget?.youTubeWidget != null) {
                youTubeWidgetAnnotationCount += adjustment
            }
            annotation.record.ifNotSupported {
                unsupportedAnnotationCount += adjustment
            }
            // Keeps the highest z-index seen so far; neither removal nor a negative adjustment
            // lowers it.
            annotation.record.zIndex.takeIf { it > highestZIndex }?.let { highestZIndex = it }
            // Before the first snapshot no summary is emitted, so readers never see counts for a
            // partly loaded page.
            if (isSynced) sendContentSummary()
        }

        private fun sendContentSummary() {
            contentSummariesByPageId.getOrCreateReplayFlow(pageId).tryEmit(
                ContentSummary(
                    annotationCount,
                    individualLabWidgetAnnotationCount,
                    collaborativeLabWidgetAnnotationCount,
                    wholeClassLabWidgetAnnotationCount,
                    youTubeWidgetAnnotationCount,
                    unsupportedAnnotationCount,
                    highestZIndex
                )
            )
        }

        suspend fun generatePreview() {
            val singleAnnotationCount = collaborativeLabWidgetAnnotationCount + individualLabWidgetAnnotationCount
            // On the first run both entries are false, so the set holds only false. On later runs,
            // with isSaved true, it holds false and true, and each size is published and saved
            // twice.
            val isSavedSet = setOf(false, isSaved && !isFirst)
            // Sizes are rendered from widest to narrowest.
            prepareSizes.sortedByDescending { it.x }.forEach { size ->
                val buffer = generatePreviewImage(singleAnnotationCount, size).buffer
                isSavedSet.forEach { isSaved ->
                    generatedPreviews.tryEmit(GeneratedPreview(PreviewRequest(pageId, size, isSaved), buffer))
                    previewDataStore.save(PreviewRequest(pageId, size, isSaved), buffer)
                }
            }
            isFirst = false
        }

        private suspend fun generatePreviewImage(
            singleAnnotationCount: Int,
            size: SimplePoint
        ) = when {
            // Applies when the page holds exactly one annotation and that annotation is a lab
            // widget. Its single image is used only if it loads as a BytesLessonResource;
            // otherwise the generator renders the page.
            annotationCount == 1 && singleAnnotationCount == 1 -> {
                imageSingleByAnnotationId.values.firstOrNull()?.invoke() as? BytesLessonResource
            }
            else -> null
        } ?: BytesLessonResource("image/png", generator.generatePreview(PreviewRequest(pageId, size))!!)
    }

    open fun getPreviews(request: PreviewRequest): Flow<ByteArray> {
        val previews = generatedPreviews.filter { it.request == request }.map { it.buffer }
        // Loads the stored preview, if there is one, before any live previews.
        val loadedPreview = flow {
            try {
                previewDataStore.load(request)
            } catch (e: CancellationException) {
                // Rethrown so that cancellation is not logged and swallowed like other load
                // failures.
                throw e
            } catch (e: Throwable) {
                Timber.e(e)
                null
            }?.let {
                emit(it)
            } ?: suspendCancellableCoroutine<Unit> { }
        }
        return firstToEmit(loadedPreview.emitAllOnCompletion(previews), previews)
    }

    open fun getTitles(pageId: UUID): Flow<String> {
        return titlesByPageId.getOrCreateReplayFlow(pageId)
    }

    open fun getContentSummaries(pageId: UUID): Flow<ContentSummary> {
        return contentSummariesByPageId.getOrCreateReplayFlow(pageId)
    }

    /**
     * getOrPut creates the replay flow on first access, so a reader that subscribes before any
     * emit still receives later values.
     */
    private fun <T> MutableMap<UUID, MutableSharedFlow<T>>.getOrCreateReplayFlow(key: UUID): MutableSharedFlow<T> =
        getOrPut(key) { mutableReplayFlow() }
}
