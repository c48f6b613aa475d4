/*
 * Backs the web search panel with a connectivity flow passed in at construction and three actions
 * that each hand one fixed legal-document address to the browser adapter, leaving how the page
 * opens to that adapter.
 */
package com.norletor.iqplayer.contentsearch.searchpanel.interactor

import com.norletor.iqplayer.browser.domain.BrowserAdapter

import kotlinx.coroutines.flow.Flow

private const val SMART_TERMS_OF_SERVICE = "https://www.vendor.example/legal/terms-of-use"
private const val YOUTUBE_TERMS_OF_SERVICE = "https://www.youtube.com/t/terms"
private const val GOOGLE_PRIVACY_POLICY = "https://www.google.com/policies/privacy"

class WebSearchPanelInteractor(
    private val browserAdapter: BrowserAdapter,
    private val isNetworkConnected: Flow<Boolean>
) {
    /**
     * Returns the injected flow as is, with no mapping or caching, so every collector sees that
     * source directly.
     */
    fun isNetworkConnected(): Flow<Boolean> {
        return isNetworkConnected
    }

    fun openSmartTermsOfService() {
        browserAdapter.openUrl(SMART_TERMS_OF_SERVICE)
    }

    fun openYoutubeTermsOfService() {
        browserAdapter.openUrl(YOUTUBE_TERMS_OF_SERVICE)
    }

    fun openGooglePrivacyPolicy() {
        browserAdapter.openUrl(GOOGLE_PRIVACY_POLICY)
    }
}
