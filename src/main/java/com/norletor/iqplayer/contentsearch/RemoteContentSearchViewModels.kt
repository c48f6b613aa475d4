package com.norletor.iqplayer.contentsearch

import com.norletor.iqplayer.contentsearch.contentpanel.domain.ImageData
import com.norletor.iqplayer.contentsearch.contentpanel.domain.VideoData
import com.norletor.iqplayer.contentsearch.contentpanel.interactor.item.ImageSearchItemInteractor
import com.norletor.iqplayer.contentsearch.contentpanel.interactor.item.VideoSearchItemInteractor
import com.norletor.iqplayer.contentsearch.contentpanel.viewmodel.ContentSearchViewModel
import com.norletor.iqplayer.contentsearch.contentpanel.viewmodel.item.ImageSearchItemViewModel
import com.norletor.iqplayer.contentsearch.contentpanel.viewmodel.item.VideoSearchItemViewModel
import com.norletor.iqplayer.contentsearch.searchpanel.viewmodel.WebSearchPanelViewModel

/** The view models of the remote content search: the web search panel and the image and video lists. */
data class RemoteContentSearchViewModels(
    val webSearchPanel: WebSearchPanelViewModel,
    val imageSearch: ContentSearchViewModel<ImageData, ImageSearchItemInteractor, ImageSearchItemViewModel>,
    val videoSearch: ContentSearchViewModel<VideoData, VideoSearchItemInteractor, VideoSearchItemViewModel>
)
