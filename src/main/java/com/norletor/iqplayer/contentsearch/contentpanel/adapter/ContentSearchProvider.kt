/*
 * Declares a suspending search that turns SearchData into a result list of items of type D.
 */
package com.norletor.iqplayer.contentsearch.contentpanel.adapter

import com.norletor.iqplayer.contentsearch.contentpanel.domain.SearchData

interface ContentSearchProvider<D> {
    suspend fun search(searchData: SearchData): ContentSearchResult<D>
}
