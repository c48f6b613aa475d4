/*
 * Assembles the remote content search in three steps: build the three UI components over one panel
 * binding, build their view models, then bind each UI to its matching view model. One web search
 * panel view model is shared: the image and video search view models each reach it through a
 * command object tagged with their content type. Every view model and item view model is created
 * on the scope passed in, so they all share that scope's lifetime.
 */
package com.norletor.iqplayer.contentsearch

import androidx.lifecycle.LifecycleOwner

import com.norletor.iqplayer.contentpanel.interactor.ContentPanelWorkspaceFacade
import com.norletor.iqplayer.contentpanel.viewmodel.ContentPanelViewModel
import com.norletor.iqplayer.contentsearch.contentpanel.domain.ImageData
import com.norletor.iqplayer.contentsearch.contentpanel.domain.VideoData
import com.norletor.iqplayer.contentsearch.contentpanel.interactor.ContentSearchInteractor
import com.norletor.iqplayer.contentsearch.contentpanel.interactor.LocaleInteractor
import com.norletor.iqplayer.contentsearch.contentpanel.interactor.item.ImageSearchItemInteractor
import com.norletor.iqplayer.contentsearch.contentpanel.interactor.item.VideoSearchItemInteractor
import com.norletor.iqplayer.contentsearch.contentpanel.ui.ImageSearchUI
import com.norletor.iqplayer.contentsearch.contentpanel.ui.VideoSearchUI
import com.norletor.iqplayer.contentsearch.contentpanel.viewmodel.ContentSearchViewModel
import com.norletor.iqplayer.contentsearch.contentpanel.viewmodel.item.ImageSearchItemViewModel
import com.norletor.iqplayer.contentsearch.contentpanel.viewmodel.item.VideoSearchItemViewModel
import com.norletor.iqplayer.contentsearch.searchpanel.contentbridge.WebPanelContentSearchCommands
import com.norletor.iqplayer.contentsearch.searchpanel.interactor.WebSearchPanelInteractor
import com.norletor.iqplayer.contentsearch.searchpanel.ui.WebSearchPanelUI
import com.norletor.iqplayer.contentsearch.searchpanel.viewmodel.ContentType
import com.norletor.iqplayer.contentsearch.searchpanel.viewmodel.WebSearchPanelViewModel
import com.norletor.iqplayer.databinding.AddMediaPanelBinding
import com.norletor.iqplayer.workspace.viewmodel.WorkspaceViewModel
import com.norletor.notebookplayer.classpanel.server.domain.CollaborationInteractor

import kotlinx.coroutines.CoroutineScope

/**
 * Creates only the web panel, image list and video list views over the same owner and binding;
 * nothing is connected to data until bindRemoteContentSearch runs.
 */
fun buildRemoteContentSearchUI(
    owner: LifecycleOwner,
    binding: AddMediaPanelBinding
) = RemoteContentSearchUI(
    webSearchPanel = WebSearchPanelUI(owner, binding),
    imageSearch = ImageSearchUI(owner, binding),
    videoSearch = VideoSearchUI(owner, binding)
)

/** Builds the web search panel view model and the image and video search view models, all on [scope]. */
fun buildRemoteContentSearchViewModels(
    scope: CoroutineScope,
    workspaceViewModel: WorkspaceViewModel,
    contentPanelViewModel: ContentPanelViewModel,
    collaborationInteractor: CollaborationInteractor,
    webSearchPanelInteractor: WebSearchPanelInteractor,
    imageSearchInteractor: ContentSearchInteractor<ImageData, ImageSearchItemInteractor>,
    videoSearchInteractor: ContentSearchInteractor<VideoData, VideoSearchItemInteractor>,
    localeInteractor: LocaleInteractor
): RemoteContentSearchViewModels {
    // Combines the workspace view model and the collaboration interactor into one facade, which
    // only the web search panel view model receives.
    val workspace = ContentPanelWorkspaceFacade(workspaceViewModel, collaborationInteractor)
    // Built before the two list view models because both wrap it in their command objects; it also
    // receives the content panel's webTabSelected value.
    val webSearchPanelViewModel = WebSearchPanelViewModel(
        scope,
        webSearchPanelInteractor,
        contentPanelViewModel.webTabSelected,
        workspace,
        localeInteractor
    )
    // Commands tagged IMAGE send this list's requests to the shared web panel and content panel;
    // the lambda makes an ImageSearchItemViewModel on the same scope for each item interactor.
    val imageSearchViewModel = ContentSearchViewModel(
        scope,
        WebPanelContentSearchCommands(
            webSearchPanelViewModel,
            contentPanelViewModel,
            ContentType.IMAGE
        ),
        imageSearchInteractor,
        { ImageSearchItemViewModel(scope, it) }
    )
    // Same wiring as the image list, differing only in the VIDEO tag, the video interactor and the
    // VideoSearchItemViewModel factory.
    val videoSearchViewModel = ContentSearchViewModel(
        scope,
        WebPanelContentSearchCommands(
            webSearchPanelViewModel,
            contentPanelViewModel,
            ContentType.VIDEO
        ),
        videoSearchInteractor,
        { VideoSearchItemViewModel(scope, it) }
    )
    // Argument order follows the data class constructor: web panel, then image, then video.
    return RemoteContentSearchViewModels(webSearchPanelViewModel, imageSearchViewModel, videoSearchViewModel)
}

/** Binds each UI component to its view model on [scope]. */
fun bindRemoteContentSearch(
    scope: CoroutineScope,
    ui: RemoteContentSearchUI,
    vm: RemoteContentSearchViewModels
) {
    // All three bindings use the same scope, so cancelling it stops every binding together.
    ui.webSearchPanel.bind(scope, vm.webSearchPanel)
    ui.imageSearch.bind(scope, vm.imageSearch)
    ui.videoSearch.bind(scope, vm.videoSearch)
}
