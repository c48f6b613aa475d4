/*
 * Builds and connects the local content feature in three steps: views from the activity binding,
 * view models from a shared scope and interactors, then binding each view to its model. The
 * content panel view model is the hub: it drives its own panel, is wrapped for the board panel,
 * and supplies the error stream behind the unsupported-content warning. Build both holders before
 * calling bindLocalContent, which only connects them.
 */
package com.norletor.iqplayer.contentpanel

import android.content.Intent

import androidx.lifecycle.LifecycleOwner

import com.norletor.iqplayer.contentpanel.interactor.ContentPanelInteractor
import com.norletor.iqplayer.contentpanel.interactor.ContentPanelWorkspaceFacade
import com.norletor.iqplayer.contentpanel.ui.BoardContentPanelUI
import com.norletor.iqplayer.contentpanel.ui.ContentPanelUI
import com.norletor.iqplayer.contentpanel.viewmodel.ContentPanelViewModel
import com.norletor.iqplayer.contentsearch.searchpanel.ui.LocalContentUnsupportedWarningUI
import com.norletor.iqplayer.contentsearch.searchpanel.viewmodel.LocalContentUnsupportedWarningViewModel
import com.norletor.iqplayer.databinding.WhiteboardActivityBinding
import com.norletor.iqplayer.util.commandbar.CommandBarHelper
import com.norletor.iqplayer.workspace.viewmodel.WorkspaceViewModel
import com.norletor.notebookplayer.classpanel.server.domain.CollaborationInteractor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filterNotNull

/**
 * Each view is created with the same lifecycle owner, and the board panel receives only its popup
 * sub-binding plus the result-request callback.
 */
fun buildLocalContentUI(
    owner: LifecycleOwner,
    binding: WhiteboardActivityBinding,
    commandBarHelper: CommandBarHelper,
    activityResultRequest: (Intent, Int) -> Unit,
): LocalContentUI = LocalContentUI(
    contentPanel = ContentPanelUI(
        owner,
        binding,
        commandBarHelper
    ),
    boardContentPanel = BoardContentPanelUI(
        owner,
        binding.searchMediaPanelPopup,
        activityResultRequest
    ),
    localContentUnsupportedWarning = LocalContentUnsupportedWarningUI(
        owner,
        binding.localContentUnsupportedWarning
    )
)

@Suppress("LongParameterList")
fun buildLocalContentViewModels(
    scope: CoroutineScope,
    contentPanelInteractor: ContentPanelInteractor,
    collaborationInteractor: CollaborationInteractor,
    workspaceViewModel: WorkspaceViewModel,
): LocalContentViewModels {
    // Created before the holder because the warning view model is built from this instance's
    // unsupportedImageError flow.
    val contentPanel = ContentPanelViewModel(
        scope,
        contentPanelInteractor,
        ContentPanelWorkspaceFacade(workspaceViewModel, collaborationInteractor),
    )

    // filterNotNull means the warning view model receives only non-null error values.
    return LocalContentViewModels(
        contentPanel = contentPanel,
        localContentUnsupportedWarning = LocalContentUnsupportedWarningViewModel(contentPanel.unsupportedImageError.filterNotNull())
    )
}

fun bindLocalContent(
    scope: CoroutineScope,
    ui: LocalContentUI,
    viewModels: LocalContentViewModels,
) {
    ui.contentPanel.bind(scope, viewModels.contentPanel)
    // The board panel has no view model of its own and wraps the same content panel instance, so
    // both panels share its state.
    ui.boardContentPanel.bind(
        scope,
        BoardContentPanelUI.ViewModelFacade(viewModels.contentPanel)
    )
    // The warning view is bound last.
    ui.localContentUnsupportedWarning.bind(
        scope,
        viewModels.localContentUnsupportedWarning
    )
}
