/*
 * Holds a search's query, country, language, gathered results and a nullable next offset, each
 * defaulting to empty or null.
 */
package com.norletor.iqplayer.contentsearch.contentpanel.adapter

data class CurrentSearchData<D, OffsetType>(
    val query: String = "",

    val country: String = "",
    val language: String = "",

    val nextOffset: OffsetType? = null,
    val results: List<D> = emptyList()
)
