/*
 * Holds the web search panel's state in state flows: the chosen media type, the current query with
 * its locale, a collapsed flag and an error slot. search expands the panel and publishes a query,
 * and clearSearchResults collapses it and drops the query. Visibility joins the panel flag with
 * network connectivity, and the legal-document links go straight to the interactor.
 */
package com.norletor.iqplayer.contentsearch.searchpanel.viewmodel

import com.norletor.commonplayer.ui.VisibilitySource
import com.norletor.commonplayer.util.kotlin.and
import com.norletor.iqplayer.contentpanel.interactor.ContentPanelWorkspaceFacade
import com.norletor.iqplayer.contentsearch.contentpanel.domain.SearchData
import com.norletor.iqplayer.contentsearch.contentpanel.interactor.LocaleInteractor
import com.norletor.iqplayer.contentsearch.searchpanel.interactor.WebSearchPanelInteractor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull

class WebSearchPanelViewModel(
    val scope: CoroutineScope,
    private val webSearchPanelInteractor: WebSearchPanelInteractor,
    isPanelVisible: Flow<Boolean>,
    contentPanelWorkspaceFacade: ContentPanelWorkspaceFacade,
    private val localeInteractor: LocaleInteractor
) : VisibilitySource {

    private val _error = MutableStateFlow<WebSearchError?>(null)
    val error: Flow<WebSearchError?> = _error

    override val isVisible: Flow<Boolean> =
        isPanelVisible and webSearchPanelInteractor.isNetworkConnected()

    private val _contentType = MutableStateFlow(ContentType.IMAGE)
    val contentType: Flow<ContentType> = _contentType

    private val _search = MutableStateFlow<SearchData?>(null)
    /**
     * A null query, at start or after clearing, is filtered out, so collectors keep the last query
     * instead of seeing a reset. StateFlow also skips a value equal to the current one.
     */
    val search: Flow<SearchData> = _search.filterNotNull()

    private val _isCollapsed = MutableStateFlow(true)
    val isCollapsed: Flow<Boolean> = _isCollapsed

    /**
     * combine emits only after both flows have emitted once. For example, after search() this is
     * false unless shouldHideVideo is true.
     */
    val videoSearchUnavailable: Flow<Boolean> = isCollapsed.combine(contentPanelWorkspaceFacade.shouldHideVideo) { isCollapsed, shouldHideVideo ->
        isCollapsed || shouldHideVideo
    }

    fun search(query: String) {
        // Expanding comes first, so videoSearchUnavailable can update before the new query reaches
        // collectors of search.
        _isCollapsed.value = false
        // Country and language are read at call time, not when the view model is created.
        _search.value = SearchData.Query(
            query,
            localeInteractor.country,
            localeInteractor.language
        )
    }

    fun clearSearchResults() {
        _isCollapsed.value = true
        _search.value = null
    }

    fun switchToVideo() {
        _contentType.value = ContentType.VIDEO
    }

    fun switchToImage() {
        _contentType.value = ContentType.IMAGE
    }

    fun openSmartTermsOfService() {
        webSearchPanelInteractor.openSmartTermsOfService()
    }

    fun openYoutubeTermsOfService() {
        webSearchPanelInteractor.openYoutubeTermsOfService()
    }

    fun openGooglePrivacyPolicy() {
        webSearchPanelInteractor.openGooglePrivacyPolicy()
    }
}
