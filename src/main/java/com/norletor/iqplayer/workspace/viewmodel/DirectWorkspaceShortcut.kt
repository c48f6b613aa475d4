/*
 * Forwards calls to the one WorkspaceViewModel passed in at construction. Page content edits and
 * annotation clearing delegate on each call, while the selection and transform properties are
 * captured once.
 */
package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.SourceMarked

import java.util.UUID

import kotlinx.coroutines.flow.Flow

/**
 * Shortcut to access the [WorkspaceViewModel] in a more direct way than events.
 */
class DirectWorkspaceShortcut(
    private val workspaceViewModel: WorkspaceViewModel
) {
    fun editPageContent(pageId: UUID, events: Flow<SourceMarked<PageContentEvent>>) {
        workspaceViewModel.editPageContentDirectly(pageId, events)
    }

    /**
     * Read once when the shortcut is constructed, not on each access.
     */
    val isSelectionActivated = workspaceViewModel.isSelectionActivated

    fun clearAllSelectedAnnotations() = workspaceViewModel.clearAllSelectedAnnotations()

    val canvasTransform = workspaceViewModel.canvasTransforms

}
