package com.norletor.iqplayer.realtime.adapter

import com.norletor.commonplayer.util.kotlin.SerialLauncher
import com.norletor.commonplayer.util.kotlin.dropLatestLauncher
import com.norletor.commonplayer.util.kotlin.launchElseLogError
import com.norletor.commonplayer.util.kotlin.launchWithStackIn
import com.norletor.iqplayer.lesson.domain.LocalInteractiveLesson
import com.norletor.iqplayer.lesson.domain.snapshots
import com.norletor.iqplayer.lesson.domain.unsourced
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.onEach
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes

/**
 * Every path below funnels refreshes through drop-latest launchers, so a trigger arriving while a
 * refresh or its cool-down is running is ignored rather than queued.
 */
internal class CsPreviewRefreshMonitor(
    private val coroutineScope: CoroutineScope,
    localLesson: LocalInteractiveLesson,
    lppLesson: LppInteractiveLesson,
    private val previewRefresher: CsPreviewRefresher,
) {
    /**
     * Shared by the snapshot and page-update paths, so a first-page change and a first-page edit
     * together cause one default refresh.
     */
    private val refreshDefaultPreviewLauncher = coroutineScope.dropLatestLauncher()

    private val syncPagesLauncher = coroutineScope.dropLatestLauncher()

    /**
     * One launcher per page, so a busy page never drops updates for another. Entries are never
     * removed.
     */
    private val refreshPagePreviewLauncherByPageId: MutableMap<UUID, SerialLauncher> =
        mutableMapOf()

    /**
     * Page order from the previous snapshot; empty until the first one arrives.
     */
    private var pages: List<UUID> = emptyList()

    init {
        localLesson
            .unsourced()
            .snapshots
            .onEach { snapshot ->
                val newPages = snapshot.pages.map { it.pageId }
                // On the first snapshot firstOrNull() is null, so the default preview is
                // refreshed once at start unless the lesson has no pages yet.
                if (pages.firstOrNull() != newPages.firstOrNull()) {
                    refreshDefaultPreviewLauncher.launchElseLogError {
                        previewRefresher.refreshDefaultPreview()

                        // Keep the launcher busy so repeated triggers are dropped for a while
                        delay(5.minutes)
                    }
                }
                // Set comparison: reordering pages alone does not sync. Skipped on the first
                // snapshot because pages is still empty.
                if (newPages.toSet() != pages.toSet() && pages.isNotEmpty()) {
                    syncPagesLauncher.launchElseLogError {
                        previewRefresher.syncPagePreviews()

                        // Keep the launcher busy so repeated triggers are dropped for a while
                        delay(1.hours)
                    }
                }
                newPages.forEach { pageId ->
                    getOrCreatePageFlow(pageId)
                }
                // Assigned last so both checks above compare against the previous snapshot.
                pages = newPages
            }
            .launchWithStackIn(coroutineScope, CoroutineStart.UNDISPATCHED)

        lppLesson
            .updatedPageIds
            .onEach { pageId ->
                if (pages.firstOrNull() == pageId) {
                    refreshDefaultPreviewLauncher.launchElseLogError {
                        previewRefresher.refreshDefaultPreview()

                        // Keep the launcher busy so repeated triggers are dropped for a while
                        delay(5.minutes)
                    }
                } else {
                    getOrCreatePageFlow(pageId).launchElseLogError {
                        previewRefresher.refreshPagePreview(pageId)

                        // Keep the launcher busy so repeated triggers are dropped for a while
                        delay(1.hours)
                    }
                }
            }
            .launchWithStackIn(coroutineScope, CoroutineStart.UNDISPATCHED)
    }

    private fun getOrCreatePageFlow(
        pageId: UUID,
    ): SerialLauncher =
        refreshPagePreviewLauncherByPageId.getOrPut(pageId) {
            coroutineScope.dropLatestLauncher()
        }
}
