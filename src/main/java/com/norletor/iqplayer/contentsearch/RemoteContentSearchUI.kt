package com.norletor.iqplayer.contentsearch

import com.norletor.iqplayer.contentsearch.contentpanel.ui.ImageSearchUI
import com.norletor.iqplayer.contentsearch.contentpanel.ui.VideoSearchUI
import com.norletor.iqplayer.contentsearch.searchpanel.ui.WebSearchPanelUI

/** The UI components of the remote content search: the web search panel and the image and video lists. */
data class RemoteContentSearchUI(
    val webSearchPanel: WebSearchPanelUI,
    val imageSearch: ImageSearchUI,
    val videoSearch: VideoSearchUI
)
