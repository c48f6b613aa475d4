/*
 * Presents a lesson stored under a realtime database node as a SharedInteractiveLesson, using its
 * meta, version, page, pageGroups, pages and resourceMap children. Page objects are created on
 * demand and cached in pageById. Each page reports its saves through saveContent, which feeds
 * saveSignals and updatedPageIds. Structure flows both ways: editDocumentStructure writes
 * snapshots and single page changes into pageGroups, and documentStructureEvents reads pageGroups
 * back as sorted snapshot events. Resource csIds are cached as deferreds keyed by resource id.
 * resolveResourceId reads that cache first and falls back to a one-time read of the resource map.
 */
package com.norletor.iqplayer.realtime.adapter

import com.norletor.commonplayer.realtime.database.RealtimeNode
import com.norletor.commonplayer.realtime.database.mapValueChangeEvents
import com.norletor.commonplayer.realtime.database.stringValueChangeEvents
import com.norletor.commonplayer.util.kotlin.SerialLauncher
import com.norletor.commonplayer.util.kotlin.awaitTrue
import com.norletor.commonplayer.util.kotlin.collectAndLogError
import com.norletor.commonplayer.util.kotlin.latestLauncher
import com.norletor.commonplayer.util.kotlin.mapOrLogError
import com.norletor.commonplayer.util.kotlin.mutablePublishFlow
import com.norletor.iqplayer.cwb.sharedadapter.RecordConverter
import com.norletor.iqplayer.document.domain.CorruptPageException
import com.norletor.iqplayer.lesson.domain.CsIdLessonResource
import com.norletor.iqplayer.lesson.domain.DocumentStructureEvent
import com.norletor.iqplayer.lesson.domain.DocumentStructureEventType
import com.norletor.iqplayer.lesson.domain.DocumentStructurePage
import com.norletor.iqplayer.lesson.domain.DocumentStructurePageGroup
import com.norletor.iqplayer.lesson.domain.DocumentStructureSnapshot
import com.norletor.iqplayer.lesson.domain.InteractivePage
import com.norletor.iqplayer.lesson.domain.LessonResource
import com.norletor.iqplayer.realtime.LppCreator
import com.norletor.iqplayer.realtime.adapter.database.EchoTrackingTreeNode
import com.norletor.iqplayer.realtime.adapter.database.EchoTrackingValueNode
import com.norletor.iqplayer.realtime.adapter.resources.RealtimeContentServicesProvider
import com.norletor.iqplayer.realtime.domain.LessonResourceNotFoundException
import com.norletor.iqplayer.sharing.domain.SharedInteractiveLesson
import com.norletor.iqplayer.util.uuid.toLowerCaseString
import com.norletor.iqplayer.util.uuid.toUuidElseThrow
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import timber.log.Timber

/**
 * In milliseconds, 2_000 is two seconds and 60_000 is one minute, the same values as the delay and
 * timeout literals inside awaitForPreview.
 */
private const val WAIT_FOR_IMAGE_PREVIEW_INTERVAL = 2_000L

private const val WAIT_FOR_IMAGE_PREVIEW_TIMEOUT = 60_000L

/**
 * recordConverterProvider is passed unchanged to every page built in getInteractivePageInternal.
 * localTitle, when not null, is written to meta on each snapshot edit.
 */
internal class LppInteractiveLesson(
    lessonNode: RealtimeNode,
    creator: LppCreator,
    private val localTitle: String?,
    private val contentServicesProvider: RealtimeContentServicesProvider,
    private val scope: CoroutineScope,
    private val recordConverterProvider: (Int) -> RecordConverter,
) : SharedInteractiveLesson {

    /**
     * Shared by every cached page and also supplies the version map written on snapshot edits.
     */
    private val versionProvider = LppVersionProvider(creator)

    /**
     * meta, version, page and pageGroups are wrapped in echo-tracking nodes. pages and resourceMap
     * stay plain nodes whose children are addressed by lower-case UUID strings.
     */
    private val metaNode: EchoTrackingValueNode = EchoTrackingValueNode(lessonNode.getNode("meta"))
    private val versionNode: EchoTrackingValueNode = EchoTrackingValueNode(lessonNode.getNode("version"))
    private val openPageNode: EchoTrackingValueNode = EchoTrackingValueNode(lessonNode.getNode("page"))
    private val pageGroupsNode: EchoTrackingTreeNode = EchoTrackingTreeNode(lessonNode.getNode("pageGroups"))
    private val pagesNode: RealtimeNode = lessonNode.getNode("pages")
    private val resourceMapNode: RealtimeNode = lessonNode.getNode("resourceMap")

    /**
     * uploadResourceById registers a deferred before uploading, and getCSIdFromNode completes one
     * after a read. releasePendingUpload removes an entry whose upload failed before a csId was
     * known.
     */
    private val csIdByResourceId = mutableMapOf<UUID, CompletableDeferred<UUID>>()
    /**
     * Entries are added through getOrPut and never removed, even when DELETE_PAGE clears a page's
     * data.
     */
    private val pageById = mutableMapOf<UUID, LppInteractivePage>()
    /**
     * Completed only by the first SNAPSHOT passed to editDocumentStructure. Until then
     * isInitialSharingFinished has emitted only false.
     */
    private val initialPageList = CompletableDeferred<List<DocumentStructurePage>>()

    /**
     * Ignores the write result, so successful and failed writes both emit a save signal.
     */
    private val saveChangeCompletionListener: (Throwable?) -> Unit = { _saveSignals.tryEmit(Unit) }
    private val _saveSignals: MutableSharedFlow<Unit> = mutablePublishFlow()
    val saveSignals: Flow<Unit> = _saveSignals

    // Emits the id of a page whose content was updated.
    private val _updatedPageIds: MutableSharedFlow<UUID> = mutablePublishFlow()
    /**
     * CsPreviewRefreshMonitor uses these ids to choose between refreshing the default preview and
     * refreshing one page's preview.
     */
    val updatedPageIds: Flow<UUID> = _updatedPageIds

    /**
     * A cold flow: each collector first gets false, then awaits every initial page's own flag in
     * list order, creating uncached pages on the way. It emits true only after the last page's
     * flag has been awaited.
     */
    override val isInitialSharingFinished: Flow<Boolean> = flow {
        emit(false)
        // Wait for the initial sharing of every page in the initial page list.
        for (page in initialPageList.await()) {
            val isPageSharingFinished = getInteractivePageInternal(page.pageId).isInitialSharingFinished
            isPageSharingFinished.awaitTrue()
        }
        emit(true)
    }

    /** Completed with the first error reported through [setError]. */
    private val _error: CompletableDeferred<Throwable> = CompletableDeferred()

    // Runs the open page updates launched by setOpenPageId.
    private val openPageLauncher: SerialLauncher = scope.latestLauncher()

    // -- Open Page Ids ---------------------------------------------------------------------------

    private suspend fun awaitForPreview(csId: UUID): Boolean {
        Timber.d("Starting awaitForPreview")
        // Checks first and then waits two seconds between checks. A preview that appears on the
        // fourth check returns true after about six seconds of delays. If a minute passes first,
        // withTimeoutOrNull yields null and the result is false.
        return try {
            // Polls until the preview is available, giving up after the timeout.
            withTimeoutOrNull(60000L) {
                while (!isPreviewAvailable(csId)) {
                    delay(2000L)
                }
                true
            } ?: false
        } catch (error: CancellationException) {
            Timber.d("Cancelled awaitForPreview")
            throw error
        } catch (error: Throwable) {
            Timber.d("Failed awaitForPreview")
            Timber.e(error)
            throw error
        }
    }

    /**
     * Lazy, so the change listener is attached only on first access. With mapLatest, a newer open
     * page value cancels the step still running for the previous value.
     */
    override val openPageIds: Flow<UUID> by lazy {
        openPageNode.stringValueChangeEvents.mapLatest {
            val pageId = it.toUuidElseThrow()
            // When a page is marked as open, make sure we are actually
            // able to fetch this page data.
            getInteractivePageInternal(pageId).onPageSeenFromFirebase()
            pageId
        }
    }

    /**
     * Returns at once for ids that are already registered. The deferred is registered before the
     * upload so that resolveResourceId can await it meanwhile. The csId is stored and published
     * before the preview wait, so readers are not held up by that wait.
     */
    internal suspend fun uploadResourceById(resourceId: UUID, resource: LessonResource) {
        val action = "uploadResourceById: $resourceId, $resource"
        Timber.d("Starting $action")
        try {
            if (resourceId in csIdByResourceId) return
            val deferred = csIdByResourceId.getOrPut(resourceId) { CompletableDeferred() }
            // If this throws, the deferred is still pending, and releasePendingUpload completes it
            // with the error and drops it.
            val csId = contentServicesProvider.uploadResource(resource)
            // Saves to the Firebase realtime DB
            resourceMapNode.getNode(resourceId.toLowerCaseString()).setValue(mapOf("csId" to csId.toLowerCaseString()))
            // Allows the deferred to be properly resolved and then used.
            deferred.complete(csId)
            // Wait for the preview at Content Services end
            awaitForPreview(csId)

            // A preview timeout makes awaitForPreview return false, and the upload still ends here
            // as finished.
            Timber.d("Finished $action")
        } catch (error: CancellationException) {
            Timber.d("Cancelled $action")
            // A failure after deferred.complete leaves the entry in place, so the csId that was
            // already written stays cached.
            releasePendingUpload(resourceId, error)
            throw error
        } catch (error: Throwable) {
            Timber.d("Failed $action")
            Timber.e(error)
            releasePendingUpload(resourceId, error)
            throw error
        }
    }

    // Drops a deferred whose upload never produced a csId, so waiters stop and a later call uploads again.
    private fun releasePendingUpload(resourceId: UUID, error: Throwable) {
        val deferred = csIdByResourceId[resourceId] ?: return
        // A completed entry already holds a csId and is kept.
        if (deferred.isCompleted) return
        // The entry is removed before the deferred fails, so code resumed by the error already
        // sees the id as free for a new upload.
        csIdByResourceId.remove(resourceId)
        deferred.completeExceptionally(error)
    }

    /**
     * Reads resourceMap/<id>/csId once by turning the listener callback into a suspension. A
     * listener error resumes with that exception, and a missing value resumes with null.
     */
    private suspend fun getCSIdFromNode(resourceId: UUID): UUID {
        val csIdStr = suspendCancellableCoroutine<String?> { continuation ->
            resourceMapNode.getNode(resourceId.toLowerCaseString()).getNode("csId").addSingleValueListener { data, error ->
                val csId = data?.string
                if (error != null) {
                    continuation.resumeWithException(error)
                } else {
                    continuation.resume(csId)
                }
            }
        }
        // A missing or malformed csId falls back to the resource id itself. For example, an absent
        // node makes resolveResourceId return CsIdLessonResource(resourceId).
        val csId = try {
            csIdStr?.let { UUID.fromString(it) }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Throwable) {
            Timber.e(error)
            null
        } ?: resourceId
        // If the entry is already completed, complete returns false and keeps the earlier value,
        // while this call still returns the value just read.
        csIdByResourceId.getOrPut(resourceId) { CompletableDeferred() }.complete(csId)
        return csId
    }

    /**
     * This lesson never emits a lab lesson id.
     */
    override val openLabLessonId: Flow<UUID> get() = emptyFlow()

    /**
     * Only the first error is kept; later calls leave the deferred unchanged.
     */
    override fun setError(error: Throwable) {
        _error.complete(error)
    }

    /**
     * Suspends until setError is first called, which also happens through a page's
     * corruptPageAlert.
     */
    override suspend fun fetchError(): Throwable {
        return _error.await()
    }

    /**
     * Null ids are ignored. The page is marked seen at once, but the open page node is written
     * only after awaitPageReady, inside openPageLauncher.
     */
    override fun setOpenPageId(pageId: UUID?) {
        pageId ?: return
        // Mark the page as seen internally so we can load it
        // also make sure it's been successfully loaded.
        getInteractivePageInternal(pageId).onPageSeenFromPlayer()
        openPageLauncher.launch {
            val page = getInteractivePageInternal(pageId)
            page.awaitPageReady()
            openPageNode.setValue(pageId.toLowerCaseString())
        }
    }

    override fun getInteractivePage(pageId: UUID): InteractivePage {
        // Creates the page on first access and marks it seen from the player on every call.
        return getInteractivePageInternal(pageId).also { it.onPageSeenFromPlayer() }
    }

    // region INTERACTIVE PAGE HELPERS

    internal fun getInteractivePageInternal(pageId: UUID): LppInteractivePage {
        // The child node is looked up on every call, even when the page is already cached and the
        // node goes unused.
        val pageIdL = LppUuid(pageId)
        val pageNode = pagesNode.getNode(pageIdL.string)
        return pageById.getOrPut(pageId) {
            // saveContent emits a save signal and then this page's id on updatedPageIds.
            // corruptPageAlert stores the error for fetchError before throwing to the page.
            LppInteractivePage(
                pageId = pageIdL,
                pageNode = pageNode,
                versionProvider = versionProvider,
                uploadResourceById = this@LppInteractiveLesson::uploadResourceById,
                uploadResourceForCSId = this@LppInteractiveLesson::uploadResourceForCSId,
                recordConverterProvider = recordConverterProvider,
                scope = scope,
                corruptPageAlert = {
                    // Flag the lesson as failed, then fail the page.
                    setError(CorruptPageException())
                    throw CorruptPageException()
                },
                saveContent = {
                    _saveSignals.tryEmit(Unit)
                    // Notify that the page was updated
                    _updatedPageIds.tryEmit(pageId)
                },
            )
        }
    }

    // endregion

    // region DOCUMENT STRUCTURE HELPERS

    override val documentStructureEvents: Flow<DocumentStructureEvent> = run {
        // Entries with a non-UUID key or a wrong shape are logged and dropped. Groups with no
        // pages are removed, and the rest are sorted by index, so groups at 2.0 and 1.0 come out
        // as 1.0 then 2.0.
        val groupsFlow = pageGroupsNode.mapValueChangeEvents.mapOrLogError { pageGroupsMap ->
            pageGroupsMap.mapNotNull { (key, value) ->
                try {
                    val group = value as Map<String, Any?>
                    val groupId = UUID.fromString(key)
                    group.toDocumentStructurePageGroup(groupId)
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Throwable) {
                    Timber.e(error)
                    null
                }
            }.filter { it.pages.isNotEmpty() }
                .sortedBy { it.index }
        }.filter { it.isNotEmpty() }
        // If every group was dropped, the empty list is filtered out above, so no snapshot is
        // emitted for that change.
        val snapshotEvents = groupsFlow.map {
            DocumentStructureEvent.getSnapshotEvent(DocumentStructureSnapshot(it))
        }
        // Every page in a snapshot is created if needed and marked seen from the database side
        // before the event reaches the collector.
        snapshotEvents.onEach { event ->
            for (page in event.snapshot.pages) {
                val interactivePageInternal = getInteractivePageInternal(page.pageId)
                interactivePageInternal.onPageSeenFromFirebase()
            }
        }
    }

    /**
     * Throws if title or index is missing or if pages is not a map; the caller in
     * documentStructureEvents then logs and drops the whole group. A bad page entry drops only
     * that page.
     */
    private fun Map<String, Any?>.toDocumentStructurePageGroup(groupId: UUID): DocumentStructurePageGroup {
        val title = this["title"] as String
        val index = (this["index"] as Number).toDouble()
        val pages = (this["pages"] as Map<String, Any?>).mapNotNull {
            try {
                val page = it.value as Map<String, Any?>
                val pageId = UUID.fromString(it.key)
                page.toDocumentStructurePage(groupId, pageId)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Throwable) {
                Timber.e(error)
                null
            }
        }.sortedBy { it.index }
        return DocumentStructurePageGroup(groupId, title, index, pages)
    }

    /**
     * A missing title becomes an empty string, but a missing index throws and the caller drops the
     * page.
     */
    private fun Map<String, Any?>.toDocumentStructurePage(groupId: UUID, pageId: UUID): DocumentStructurePage {
        val title = this["title"] as String?
        val index = (this["index"] as Number).toDouble()
        return DocumentStructurePage(pageId, title ?: "", index, groupId)
    }

    /**
     * SNAPSHOT rewrites the whole pageGroups tree, ADD_PAGE and DELETE_PAGE change one entry under
     * its group, and other event types are ignored. Each write passes
     * saveChangeCompletionListener, so every finished write emits a save signal.
     */
    override suspend fun editDocumentStructure(events: Flow<DocumentStructureEvent>) {
        events.collectAndLogError { event ->
            when (event.type) {
                DocumentStructureEventType.SNAPSHOT -> {
                    // Only the first snapshot fixes the page list that isInitialSharingFinished
                    // waits on.
                    if (!initialPageList.isCompleted) {
                        initialPageList.complete(event.snapshot.pages)
                    }
                    // meta and version are rewritten on every snapshot, not only on the first.
                    if (localTitle != null) {
                        metaNode.setValue(mapOf("title" to localTitle), saveChangeCompletionListener)
                        versionNode.setValue(
                            value = versionProvider.currentLessonVersionMap,
                            listener = saveChangeCompletionListener,
                        )
                    }
                    val pageGroups = event.snapshot.groups.associate { group ->
                        group.groupId.toLowerCaseString() to mapOf(
                            "title" to group.title,
                            "index" to group.index,
                            "pages" to group.pages.associate { page ->
                                page.pageId.toLowerCaseString() to mapOf(
                                    "type" to "notebook_page",
                                    "index" to page.index,
                                )
                            },
                        )
                    }
                    pageGroupsNode.setValue(pageGroups, saveChangeCompletionListener)
                }
                DocumentStructureEventType.ADD_PAGE -> {
                    // Marks the page seen before writing its entry at <groupId>/pages/<pageId>.
                    getInteractivePageInternal(event.page.pageId).onPageSeenFromPlayer()
                    pageGroupsNode.setValueAt(
                        path = "${event.page.groupId.toLowerCaseString()}/pages/${event.page.pageId.toLowerCaseString()}",
                        value = mapOf(
                            "type" to "notebook_page",
                            "index" to event.page.index,
                        ),
                        listener = saveChangeCompletionListener,
                    )
                }
                DocumentStructureEventType.DELETE_PAGE -> {
                    // Removes the entry from its group and then clears the page's own data under
                    // pages. The cached page object stays in pageById.
                    getInteractivePageInternal(event.page.pageId).onPageSeenFromPlayer()
                    pageGroupsNode.setValueAt(
                        path = "${event.page.groupId.toLowerCaseString()}/pages/${event.page.pageId.toLowerCaseString()}",
                        value = null,
                        listener = saveChangeCompletionListener,
                    )
                    pagesNode.getNode(event.page.pageId.toLowerCaseString()).clearValue(saveChangeCompletionListener)
                }
                else -> Unit
            }
        }
    }

    // endregion

    // region RESOURCES HELPERS

    override suspend fun resolveResourceId(resourceId: UUID): LessonResource {
        if (resourceId == UUID(0L, 0L)) {
            throw LessonResourceNotFoundException()
        }
        // A cached deferred is awaited, which suspends while its upload is still running and
        // rethrows the error if that upload fails. Without an entry, the csId is read from the
        // resource map.
        val csId = csIdByResourceId[resourceId]?.await() ?: getCSIdFromNode(resourceId)
        return CsIdLessonResource(csId)
    }

    /**
     * Uploads without caching the result or writing a resource map entry; the caller only gets the
     * csId back.
     */
    internal suspend fun uploadResourceForCSId(getResource: suspend () -> LessonResource): UUID {
        return contentServicesProvider.uploadResource(getResource())
    }

    /**
     * A preview counts as available only when metadata exists and its previewUrl is not null.
     * Otherwise the missing part is logged and the result is false, so awaitForPreview checks
     * again.
     */
    private suspend fun isPreviewAvailable(csId: UUID): Boolean {
        val metaData = contentServicesProvider.getMetadata(csId)
        return when {
            metaData == null || metaData.previewUrl == null -> {
                Timber.d(
                    when {
                        metaData == null -> "No metadata available yet for $csId"
                        else -> "No preview available yet in metadata for $csId"
                    }
                )
                // retry later
                false
            }
            else -> true
        }
    }

    // endregion
}
