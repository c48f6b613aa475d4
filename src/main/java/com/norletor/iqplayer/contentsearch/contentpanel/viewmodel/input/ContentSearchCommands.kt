/*
 * Contract for driving one content search: the content type it serves, a stream of search
 * requests, a visibility stream, and a next() trigger.
 */
package com.norletor.iqplayer.contentsearch.contentpanel.viewmodel.input

import com.norletor.iqplayer.contentsearch.contentpanel.domain.SearchData
import com.norletor.iqplayer.contentsearch.searchpanel.viewmodel.ContentType
import kotlinx.coroutines.flow.Flow

interface ContentSearchCommands {

    val targetContentType: ContentType

    val search: Flow<SearchData>
    val isContentVisible: Flow<Boolean>

    fun next()
}
