/*
 * Turns workspace and collaboration state into the two boolean flows the content panel reads.
 */
package com.norletor.iqplayer.contentpanel.interactor

import com.norletor.iqplayer.workspace.viewmodel.WorkspaceViewModel
import com.norletor.notebookplayer.classpanel.server.domain.CollaborationInteractor
import com.norletor.notebookplayer.classpanel.server.domain.CollaborationState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

class ContentPanelWorkspaceFacade(
    workspaceViewModel: WorkspaceViewModel,
    collaborationInteractor: CollaborationInteractor,
) {
    /**
     * Also feeds the hide-video flow below, which combine emits only after all four sources have
     * emitted at least once. Example: insertion enabled, lesson page unavailable, not
     * collaborative and state DISABLED gives true. Making the lesson page available instead gives
     * false. Any state other than DISABLED gives true whatever the other three values are.
     */
    val workspaceInteractionEnabled: Flow<Boolean> = workspaceViewModel.isContentInsertionEnabled

    // Video is hidden while insertion is enabled outside a lesson page, in collaborative activities,
    // or whenever collaboration is not disabled.
    val shouldHideVideo: Flow<Boolean> =
        combine(
            workspaceInteractionEnabled,
            workspaceViewModel.isWorkspaceInteractionAvailableForLessonPage,
            workspaceViewModel.isOpenActivityCollaborative,
            collaborationInteractor.collaborationState
        ) { workspaceInteractionEnabled, isWorkspaceInteractionAvailableForLessonPage,
            isCollaboration, collaborationState ->
            (workspaceInteractionEnabled && !isWorkspaceInteractionAvailableForLessonPage)
                    || isCollaboration
                    || collaborationState != CollaborationState.DISABLED
        }
}
