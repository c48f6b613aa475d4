/*
 * Bundles the collaboration interactor, a network-disconnection flow and callbacks for activity
 * results, directory naming, Wi-Fi settings, template lessons and multi-window checks into one
 * internal value whose equality covers all seven properties.
 */
package com.norletor.iqplayer

import android.content.Intent
import com.norletor.iqplayer.lesson.domain.InteractiveLesson
import com.norletor.notebookplayer.classpanel.server.domain.CollaborationInteractor
import kotlinx.coroutines.flow.Flow

internal data class LessonScopeViewModelInteractors(
    val collaboration: CollaborationInteractor,
    val isCsLessonNetworkDisconnected: Flow<Boolean>,
    val activityResult: (intent: Intent, requestCode: Int) -> Unit,
    val uniqueActivityDirectory: (directoryName: String) -> String,
    val showWifiSettings: () -> Unit,
    val createTemplateLessonProvider: (pageTemplateId: String) -> InteractiveLesson,
    val isInMultiWindowMode: () -> Boolean,
)
