/*
 * Wraps the list of items of type D that one search returns.
 */
package com.norletor.iqplayer.contentsearch.contentpanel.adapter

data class ContentSearchResult<D>(
    val data: List<D>
)
