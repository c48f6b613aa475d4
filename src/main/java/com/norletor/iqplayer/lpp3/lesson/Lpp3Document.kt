/*
 * Wraps a serialization document, keeps one Lpp3Page per page ID and holds back the document
 * listener until the document is ready. Setters run on two launchers, one for open-page work and
 * one for page-group work, and most wait for the pages they reference to be ready before writing
 * to the serialization document. A new document starts with both readiness flags false.
 * setOpenPage and setPageGroups raise them, after which a listener stored earlier is attached.
 * Incoming document updates first register their referenced pages as existing pages, then reach
 * the listener as Lpp3DocumentUpdate values.
 */
package com.norletor.iqplayer.lpp3.lesson

import com.norletor.iqplayer.lpp3.node.Lpp3SerializationAnnotationAdded
import com.norletor.iqplayer.lpp3.node.Lpp3SerializationAnnotationChanged
import com.norletor.iqplayer.lpp3.node.Lpp3SerializationAnnotationRemoved
import com.norletor.iqplayer.lpp3.node.Lpp3SerializationBackgroundChanged
import com.norletor.iqplayer.lpp3.node.Lpp3SerializationCanvasChanged
import com.norletor.iqplayer.lpp3.node.Lpp3SerializationInitialAnnotationsReady
import com.norletor.iqplayer.lpp3.node.Lpp3SerializationPageUpdate
import com.norletor.iqplayer.lpp3.node.Lpp3SerializationScreenShadeChanged
import com.norletor.commonplayer.util.kotlin.awaitTrue
import com.norletor.commonplayer.util.kotlin.launchElseLogError
import com.norletor.commonplayer.util.kotlin.launchWithStack
import com.norletor.commonplayer.util.kotlin.unlimitedLauncher
import com.norletor.iqplayer.lpp3.node.Lpp3SerializationDocument
import com.norletor.iqplayer.lpp3.node.Lpp3SerializationOpenPageChanged
import com.norletor.iqplayer.lpp3.node.Lpp3SerializationPageGroupsChanged
import com.norletor.iqplayer.util.kotlin.toUnit
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Maps each serialization page update one to one onto its page-level counterpart.
 * InitialAnnotationsReady maps to null, so a caller using ?.let, as the update handler does, drops
 * it.
 */
internal fun Lpp3SerializationPageUpdate.toLpp3PageUpdate(): Lpp3PageUpdate? {
    return when(this){
        is Lpp3SerializationCanvasChanged -> Lpp3CanvasChanged(pageCanvas)
        is Lpp3SerializationScreenShadeChanged -> Lpp3ScreenShadeChanged(screenShade)
        is Lpp3SerializationBackgroundChanged -> Lpp3BackgroundChanged(background)
        is Lpp3SerializationAnnotationAdded -> Lpp3AnnotationAdded(pageAnnotation)
        is Lpp3SerializationAnnotationChanged -> Lpp3AnnotationChanged(pageAnnotation)
        is Lpp3SerializationAnnotationRemoved -> Lpp3AnnotationRemoved(annotationId)
        is Lpp3SerializationInitialAnnotationsReady -> null
    }
}

class Lpp3Document(
    private val scope: CoroutineScope,
    internal val serializationDocument: Lpp3SerializationDocument,
    isExistingDocument: Boolean
) {

    /**
     * Filled only through setupPage, so each page ID maps to a single Lpp3Page for this document.
     */
    private val pagesById = mutableMapOf<UUID, Lpp3Page>()

    /**
     * For an existing document both flags start true, so it counts as ready at once. For a new one
     * they turn true only when setOpenPage and setPageGroups finish.
     */
    private val isOpenPageReady = MutableStateFlow(isExistingDocument)
    internal val isPageGroupsReady = MutableStateFlow(isExistingDocument)

    /**
     * Calls awaitTrue on the open-page flag, then on the page-groups flag.
     */
    suspend fun awaitReady() {
        isOpenPageReady.awaitTrue()
        isPageGroupsReady.awaitTrue()
    }
    init {
        // A new document hands over a pending listener once its open page and page groups are set.
        if (!isExistingDocument) {
            scope.launchWithStack {
                awaitReady()
                // If no listener was stored before readiness, nothing is attached here. A later
                // setDocumentListener call attaches directly, because both flags are then true.
                pendingListener?.let {
                    setDocumentListener(it)
                    pendingListener = null
                }
            }
        }
    }

    private val openPageLauncher = scope.unlimitedLauncher()
    private val pageGroupsLauncher = scope.unlimitedLauncher()

    private var pendingListener: (suspend (Lpp3DocumentUpdate) -> Unit)? = null

    /**
     * The page is fetched or created and awaited before the serialization document is pointed at
     * it. Only then is the open-page flag raised.
     */
    fun setOpenPage(pageId: UUID) {
        openPageLauncher.launchElseLogError {
            getOrCreatePage(pageId).awaitReady()
            serializationDocument.setOpenPage(pageId)
            isOpenPageReady.value = true
        }
    }

    fun setPageGroups(pageGroups: List<PageGroup>) {
        pageGroupsLauncher.launchElseLogError {
            // Pages across all groups are awaited in order before the groups are written and the
            // flag raised. For example, groups [[A, B], [C]] await A, then B, then C.
            for (pageId in pageGroups.flatMap { pageGroup ->
                pageGroup.pages.map { it.pageId }
            }) {
                getOrCreatePage(pageId).awaitReady()
            }
            serializationDocument.setPageGroups(pageGroups)
            isPageGroupsReady.value = true
        }
    }

    /**
     * Like setPageGroups for a single entry: its page is made ready before the entry is written,
     * and the launched job is turned into Unit rather than returned.
     */
    fun setPageGroupEntry(
        groupId: UUID,
        pageGroupEntry: PageGroupEntry
    ) = pageGroupsLauncher.launchElseLogError {
        getOrCreatePage(pageGroupEntry.pageId).awaitReady()
        serializationDocument.setPageGroupEntry(groupId, pageGroupEntry)
    }.toUnit()

    /**
     * Clearing an entry and retitling one need no page readiness, so both write straight to the
     * serialization document on the page-group launcher.
     */
    fun clearPageGroupEntry(
        groupId: UUID,
        pageId: UUID
    ): Job = pageGroupsLauncher.launchElseLogError{
        serializationDocument.clearPageGroupEntry(groupId, pageId)
    }

    fun setPageGroupEntryTitle(
        groupId: UUID,
        pageId: UUID,
        title: String
    ) = pageGroupsLauncher.launchElseLogError {
        serializationDocument.setPageGroupEntryTitle(
            groupId, pageId, title
        )
    }.toUnit()

    fun getOrCreatePage(
        pageId: UUID
    ): Lpp3Page = setupPage(pageId, false)

    internal fun setupExistingPage(
        pageId: UUID
    ): Lpp3Page = setupPage(pageId, true)

    /**
     * Returns the cached page when one exists, so isExistingPage matters only on first creation.
     * For example, getOrCreatePage(id) followed by setupExistingPage(id) returns the page that was
     * created as not existing. A new page also gets its serialization page set up.
     */
    private fun setupPage(
        pageId: UUID, isExistingPage: Boolean
    ): Lpp3Page {
        return pagesById[pageId] ?: Lpp3Page(
            scope,
            serializationDocument,
            serializationDocument.setupLpp3SerializationPage(pageId),
            isExistingPage
        ).also {
            pagesById[pageId] = it
        }
    }

    /**
     * Attaches only when both flags are true. Otherwise the listener goes to pendingListener,
     * replacing any listener stored earlier, and the init coroutine attaches it once the document
     * is ready.
     */
    fun setDocumentListener(
        listener: suspend (Lpp3DocumentUpdate) -> Unit
    ) {
        if (isOpenPageReady.value && isPageGroupsReady.value) {
            serializationDocument.setDocumentListener { update ->
                val updateOut= when (update) {
                    is Lpp3SerializationOpenPageChanged -> {
                        // Pages named by incoming changes are registered as existing pages before
                        // the listener sees the update, so later getOrCreatePage calls return
                        // those same instances.
                        setupExistingPage(update.pageId)
                        Lpp3OpenPageChanged(update.pageId)
                    }
                    is Lpp3SerializationPageGroupsChanged -> {
                        for (pageId in update.pageGroups.flatMap { pageGroup ->
                            pageGroup.pages.map { it.pageId }
                        }) {
                            setupExistingPage(pageId)
                        }
                        Lpp3PageGroupsChanged(update.pageGroups)
                    }
                }
                listener(updateOut)
            }
        } else {
            pendingListener = listener
        }
    }
}
