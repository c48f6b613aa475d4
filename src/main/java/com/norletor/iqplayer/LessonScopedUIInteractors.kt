/*
 * Groups the collaboration and window-bounds interactors with callbacks for activity results,
 * multi-window checks and resetting into one public value.
 */
package com.norletor.iqplayer

import android.content.Intent
import com.norletor.iqplayer.workspace.interactor.WindowBoundsInteractor
import com.norletor.notebookplayer.classpanel.server.domain.CollaborationInteractor

data class LessonScopedUIInteractors(
    val collaboration: CollaborationInteractor,

    val windowBounds: WindowBoundsInteractor,

    val activityResult: (intent: Intent, requestCode: Int) -> Unit,

    val isInMultiWindowMode: () -> Boolean,
    val resetLabCAndWidgets: () -> Unit,
)
