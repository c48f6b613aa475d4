/*
 * Holds the page preview image and the content summary as state flows that the two setters fill.
 * It derives a loading flag and an availability flag from them and from the interactor's
 * collaboration state.
 */
package com.norletor.notebookplayer.classpanel.server.ui.collaborativewhiteboard

import com.norletor.notebookplayer.classpanel.server.domain.CollaborationInteractor
import com.norletor.notebookplayer.classpanel.server.domain.Image
import com.norletor.notebookplayer.classpanel.server.ui.PageContentType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map

class CollaborationPanelViewModel(
    val collaborationInteractor: CollaborationInteractor,
) {

    private val _pagePreview = MutableStateFlow<Image?>(null)
    val pagePreview: Flow<Image> = _pagePreview.filterNotNull()

    /**
     * Emits true before any preview is set, and also while the current image reports isNull.
     */
    val isPreviewLoading: Flow<Boolean> = _pagePreview.map { it == null || it.isNull }

    private val _contentSummary = MutableStateFlow<PageContentType?>(null)
    val contentSummary: Flow<PageContentType> = _contentSummary.filterNotNull()

    /**
     * Emits nothing until setContentSummary has been called once, because contentSummary drops the
     * initial null. For example, CONTENT, a loaded preview and a disabled collaboration state give
     * true.
     */
    val isCollaborationAvailable: Flow<Boolean> = combine(
        contentSummary.map { it == PageContentType.CONTENT },
        isPreviewLoading,
        collaborationInteractor.collaborationState,
    ) { hasContent, isPreviewLoading, collaborationState ->
        hasContent && !isPreviewLoading && collaborationState.isDisabled
    }

    fun setPagePreview(pagePreview: Image) {
        _pagePreview.value = pagePreview
    }

    fun setContentSummary(contentSummary: PageContentType) {
        _contentSummary.value = contentSummary
    }

}
