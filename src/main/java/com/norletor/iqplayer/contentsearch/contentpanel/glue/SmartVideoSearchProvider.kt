/*
 * Runs a paged video search against a remote search service and keeps the last query with its
 * accumulated results, so later pages can be appended. A Query request starts a new search and
 * replaces the stored state. A Next request repeats the stored query, country and language at the
 * stored offset. Each call first fetches a board access token and passes it with the request. The
 * results property exposes everything collected so far.
 */
package com.norletor.iqplayer.contentsearch.contentpanel.glue

import com.norletor.commonplayer.smartid.domain.SmartIdProvider
import com.norletor.iqplayer.App
import com.norletor.iqplayer.contentsearch.contentpanel.adapter.ContentSearchProvider
import com.norletor.iqplayer.contentsearch.contentpanel.adapter.ContentSearchResult
import com.norletor.iqplayer.contentsearch.contentpanel.adapter.CurrentSearchData
import com.norletor.iqplayer.contentsearch.contentpanel.domain.SearchData
import com.norletor.iqplayer.contentsearch.contentpanel.domain.VideoData
import com.norletor.iqplayer.util.json.moshiReflection
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import timber.log.Timber

class SmartVideoSearchProvider(
    private val smartIdProvider: SmartIdProvider
) : ContentSearchProvider<VideoData> {
    /**
     * Built once when the provider is constructed, so the subdomain read from App.boardSettings at
     * that moment is fixed for this instance's lifetime.
     */
    private val api: SmartVideoSearchApi = Retrofit.Builder()
        .baseUrl("https://search.vendor-${App.boardSettings.resolvedSubdomain}.example/")
        .addConverterFactory(MoshiConverterFactory.create(moshiReflection))
        .build()
        .create(SmartVideoSearchApi::class.java)

    /**
     * Replaced entirely by a new query and copied forward by next(); nextOffset holds the offset
     * of the page to request next, or null when there is none.
     */
    private var currentSearch: CurrentSearchData<VideoData, String> = CurrentSearchData()

    val results get() = currentSearch.results

    override suspend fun search(searchData: SearchData): ContentSearchResult<VideoData> {
        return when (searchData) {
            is SearchData.Query -> search(searchData.query, searchData.country, searchData.language)
            is SearchData.Next -> next()
        }
    }

    private suspend fun search(query: String, country: String, language: String): ContentSearchResult<VideoData> {
        val accessToken = smartIdProvider.fetchBoardAccessToken {
            Timber.w("Video Search: Fetching board authorization token failed.")
        }
        val response = api.search(accessToken, query, country, language)
        val result = response.toContentSearchResult()
        // A new query discards earlier pages rather than merging them, so a following next()
        // continues only this query.
        currentSearch = CurrentSearchData(
            query = query,
            country = country,
            language = language,
            nextOffset = response.nextOffset,
            results = result.data
        )
        return result
    }

    /**
     * Returns the whole accumulated list, not just the new page: 10 stored results plus a page of
     * 8 returns 18.
     */
    suspend fun next(): ContentSearchResult<VideoData> {
        val accessToken = smartIdProvider.fetchBoardAccessToken {
            Timber.w("Video Search: Fetching board authorization token failed.")
        }

        // Without a next offset there are no further pages; return what has been collected so far.
        val nextOffset = currentSearch.nextOffset ?: return ContentSearchResult(currentSearch.results)
        val response = api.search(accessToken, currentSearch.query, currentSearch.country, currentSearch.language, nextOffset)
        val result = response.toContentSearchResult()
        // New items are appended after the existing ones, keeping page order.
        currentSearch = currentSearch.copy(
            nextOffset = response.nextOffset,
            results = currentSearch.results + result.data
        )
        return ContentSearchResult(currentSearch.results)
    }
}
