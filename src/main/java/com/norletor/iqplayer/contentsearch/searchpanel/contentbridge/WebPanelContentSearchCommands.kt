/*
 * Adapts the web search panel and the content panel to ContentSearchCommands for one target
 * content type. Queries from the web search panel and Next requests from next() are merged into
 * one stream. That stream reaches search only while the visibility flow's latest value is true.
 */
package com.norletor.iqplayer.contentsearch.searchpanel.contentbridge

import com.norletor.commonplayer.util.kotlin.and
import com.norletor.commonplayer.util.kotlin.emitOnStart
import com.norletor.commonplayer.util.kotlin.mutablePublishFlow
import com.norletor.iqplayer.contentpanel.viewmodel.ContentPanelViewModel
import com.norletor.iqplayer.contentsearch.contentpanel.domain.SearchData
import com.norletor.iqplayer.contentsearch.contentpanel.viewmodel.input.ContentSearchCommands
import com.norletor.iqplayer.contentsearch.searchpanel.viewmodel.ContentType
import com.norletor.iqplayer.contentsearch.searchpanel.viewmodel.WebSearchPanelViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge

class WebPanelContentSearchCommands(
    webSearchPanelViewModel: WebSearchPanelViewModel,
    contentPanelViewModel: ContentPanelViewModel,
    override val targetContentType: ContentType
) : ContentSearchCommands {

    private val query = webSearchPanelViewModel.search
    private val next = mutablePublishFlow<SearchData>()

    /**
     * Visible means the content panel is shown, the web tab is selected, the search panel is not
     * collapsed and its content type equals targetContentType.
     */
    override val isContentVisible = (contentPanelViewModel.isVisible and
            contentPanelViewModel.webTabSelected and
            webSearchPanelViewModel.isCollapsed.map { !it } and
            webSearchPanelViewModel.contentType.map { it == targetContentType }
            ).emitOnStart(false)

    /**
     * combineTransform reruns on each new value from either side, so if query "a" arrives while
     * hidden, "a" is emitted as soon as visibility turns true.
     */
    override val search: Flow<SearchData> = merge(query, next).combineTransform(isContentVisible) { data, visible -> if (visible) emit(data) }

    override fun next() {
        // tryEmit does not suspend, so next() can be called outside a coroutine.
        next.tryEmit(SearchData.Next)
    }
}
