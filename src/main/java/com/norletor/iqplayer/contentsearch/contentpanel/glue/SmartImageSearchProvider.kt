/*
 * Runs image searches against a board-specific host and keeps the latest query so that later pages
 * can be appended. A Query request fetches a board token, calls the API, converts the response and
 * replaces the stored state. A Next request reuses the stored query, country, language and offset,
 * and appends the new items. Both paths share that state, so Next depends on an earlier Query, and
 * getResults exposes the accumulated list.
 */
package com.norletor.iqplayer.contentsearch.contentpanel.glue

import com.norletor.commonplayer.smartid.domain.SmartIdProvider
import com.norletor.iqplayer.App
import com.norletor.iqplayer.contentsearch.contentpanel.adapter.ContentSearchProvider
import com.norletor.iqplayer.contentsearch.contentpanel.adapter.ContentSearchResult
import com.norletor.iqplayer.contentsearch.contentpanel.adapter.CurrentSearchData
import com.norletor.iqplayer.contentsearch.contentpanel.domain.ImageData
import com.norletor.iqplayer.contentsearch.contentpanel.domain.SearchData
import com.norletor.iqplayer.util.json.moshiReflection
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import timber.log.Timber

class SmartImageSearchProvider(
    private val smartIdProvider: SmartIdProvider
) : ContentSearchProvider<ImageData> {
    /**
     * The base URL is built once, when the instance is constructed, from the board's resolved
     * subdomain, so an existing provider keeps the host it started with.
     */
    private val api: SmartImageSearchApi =
        Retrofit.Builder()
            .baseUrl("https://search.norletor-${App.boardSettings.resolvedSubdomain}.com/")
            .addConverterFactory(MoshiConverterFactory.create(moshiReflection))
            .build()
            .create(SmartImageSearchApi::class.java)

    /**
     * Holds the last query parameters, the offset of the next page and every item gathered so far.
     */
    private var currentSearch: CurrentSearchData<ImageData, String> = CurrentSearchData()

    fun getResults() = currentSearch.results

    override suspend fun search(searchData: SearchData): ContentSearchResult<ImageData> =
        when (searchData) {
            is SearchData.Query -> search(
                searchData.query,
                searchData.country,
                searchData.language,
            )

            is SearchData.Next -> next()
        }

    /**
     * The stored state is replaced outright, so earlier pages are discarded and the next offset
     * comes from this response.
     */
    private suspend fun search(
        query: String,
        country: String,
        language: String,
    ): ContentSearchResult<ImageData> {
        val token = smartIdProvider.fetchBoardAccessToken {
            Timber.w("Image Search: Fetching board authorization token failed.")
        }
        val result = api.search(
            token = token,
            query = query,
            countryCode = country,
            langCode = language,
        )
        val data = result.toContentSearchResult()
        currentSearch = CurrentSearchData(
            query,
            country,
            language,
            result.nextOffset,
            data.data,
        )
        return data
    }

    private suspend fun next(): ContentSearchResult<ImageData> {
        val token = smartIdProvider.fetchBoardAccessToken {
            Timber.w("Image Search: Fetching board authorization token failed.")
        }
        // If the last response gave no next offset, the current list is returned without a
        // request.
        val nextOffset = currentSearch.nextOffset ?: return ContentSearchResult(currentSearch.results)
        val result =api.search(
            token,
            currentSearch.query,
            currentSearch.country,
            currentSearch.language,
            offset = nextOffset,
        )
        val data = result.toContentSearchResult()
        // With 20 stored items and 20 new ones, the list grows to 40, and the whole list is
        // returned, not just the new page.
        currentSearch = currentSearch.copy(
            nextOffset = result.nextOffset,
            results = currentSearch.results + data.data,
        )
        return ContentSearchResult(currentSearch.results)
    }
}
