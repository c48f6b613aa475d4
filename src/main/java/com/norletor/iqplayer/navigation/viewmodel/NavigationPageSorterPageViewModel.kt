/*
 * Exposes one page of the page sorter as flows for its tile: title, preview image, open state,
 * unsupported-content badge and which editing options show. Each property is a getter, so every
 * read builds a new flow from the preview cache, the navigator or the disconnection flow. When
 * page is null, every flow is an empty flow that completes without emitting. open asks the
 * navigator to switch to this page from within the given scope.
 */
package com.norletor.iqplayer.navigation.viewmodel

import com.norletor.commonplayer.util.kotlin.and
import com.norletor.commonplayer.util.kotlin.emitOnStart
import com.norletor.commonplayer.util.kotlin.launchAndLogError
import com.norletor.commonplayer.util.kotlin.or
import com.norletor.iqplayer.lesson.domain.DocumentStructurePage
import com.norletor.iqplayer.lesson.domain.LessonNavigator
import com.norletor.iqplayer.preview.domain.ContentSummary
import com.norletor.iqplayer.preview.domain.PreviewCache
import com.norletor.iqplayer.preview.domain.PreviewRequest
import com.norletor.iqplayer.util.math.SimplePoint
import com.norletor.iqplayer.util.previewcache.isFullScreenLAB
import com.norletor.iqplayer.util.previewcache.isWholeclass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.map

class NavigationPageSorterPageViewModel(
    private val scope: CoroutineScope,
    val page: DocumentStructurePage?,
    val pageIndex: Int,
    private val navigator: LessonNavigator,
    private val previewCache: PreviewCache,
    private val previewSize: SimplePoint,
    private val isCsLessonNetworkDisconnected: Flow<Boolean>,
) : NavigationPageSorterItemViewModel() {

    val unsupportedContentBadgeVisibility: Flow<Boolean>
        get() = contentSummary
            .map { it.unsupportedAnnotationCount > 0 }

    /**
     * Compares each open page id from the navigator with this page's id, so the tile follows
     * navigation made elsewhere.
     */
    val isOpen: Flow<Boolean>
        get() = if (page != null) navigator.openPageId.map { it == page.pageId } else emptyFlow()

    /**
     * Background editing needs both a content summary that is not full-screen LAB and a connected
     * lesson network.
     */
    val isPageBackgroundEditingVisible: Flow<Boolean> get() =
        contentSummary.map { !it.isFullScreenLAB() }.and(isCsLessonNetworkDisconnected.map { !it })

    /**
     * Size editing may also show for full-screen LAB content when it is whole-class, but still
     * only while connected.
     */
    val isPageSizeEditingVisible: Flow<Boolean> get() =
        contentSummary.map { !it.isFullScreenLAB() }.or(contentSummary.map { it.isWholeclass() })
            .and(isCsLessonNetworkDisconnected.map { !it })

    /**
     * getTitles may return null, which also falls back to an empty flow.
     */
    val title: Flow<String>
        get() = if (page != null) previewCache.getTitles(page.pageId) ?: emptyFlow() else emptyFlow()

    val preview: Flow<ByteArray>
        get() = if (page != null) {
            previewCache.getPreviews(PreviewRequest(page.pageId, previewSize)).emitOnStart(ByteArray(0))
        } else {
            emptyFlow()
        }

    private val contentSummary: Flow<ContentSummary>
        get() = if (page != null) {
            previewCache.getContentSummaries(page.pageId).emitOnStart(ContentSummary())
        } else {
            emptyFlow()
        }

    /**
     * Does nothing when page is null.
     */
    fun open() = scope.launchAndLogError {
        page?.let { navigator.openPage(it.pageId) }
    }
}
