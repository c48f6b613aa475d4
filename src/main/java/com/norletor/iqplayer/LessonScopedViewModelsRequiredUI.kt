/*
 * Pairs a class panel toolbar UI with a workspace UI in one internal value.
 */
package com.norletor.iqplayer

import com.norletor.iqplayer.classpanel.ui.ClassPanelToolbarUI
import com.norletor.iqplayer.workspace.ui.WorkspaceUI

internal data class LessonScopedViewModelsRequiredUI(
    val classPanelToolbar: ClassPanelToolbarUI,
    val workspace: WorkspaceUI
)
