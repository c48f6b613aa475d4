package com.norletor.iqplayer.contentsearch.contentpanel.domain

/**
 * A search request: a new query, or the next page of the last one.
 */
sealed class SearchData {
    data class Query(
        val query: String,
        val country: String,
        val language: String
    ) : SearchData()

    object Next : SearchData()
}
