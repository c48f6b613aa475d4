/*
 * Holds lesson pacing state for LessonPaceUI. setTeacherPaced stores a LessonPace in a single
 * nullable state flow, which feeds two streams: the Boolean isTeacherPaced stream and the shared
 * lessonPace stream. Subscribing to and completing that state flow also switches isVisible.
 */
package com.norletor.notebookplayer.classpanel.server.ui.lessonpace

import com.norletor.commonplayer.util.kotlin.shareReplayAndLogErrorIn
import com.norletor.notebookplayer.classpanel.server.domain.BoardSettingsUseCase
import com.norletor.notebookplayer.classpanel.server.domain.LessonPace
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onSubscription

class LessonPaceViewModel(scope: CoroutineScope, boardSettingsUseCase: BoardSettingsUseCase) {
    /**
     * is it the education side
     */
    val isEducationPanel = boardSettingsUseCase.isEducationPanel()

    private val _isVisible = MutableStateFlow(false)
    val isVisible: Flow<Boolean> = _isVisible

    /**
     * The value is null until the first setTeacherPaced call. Both public streams drop nulls, so
     * neither emits anything before that call.
     */
    private val _isTeacherPaced = MutableStateFlow<LessonPace?>(null)
    val isTeacherPaced = _isTeacherPaced.filterNotNull().map {
        it.isTeacherPaced
    }

    // Visible while someone is subscribed, hidden once collection completes
    val lessonPace: Flow<LessonPace> = _isTeacherPaced
        .onSubscription { _isVisible.value = true }
        .onCompletion { _isVisible.value = false }
        .shareReplayAndLogErrorIn(scope)
        .filterNotNull()

    fun setTeacherPaced(isTeacherPaced: Boolean) {
        _isTeacherPaced.value = LessonPace.fromBoolean(isTeacherPaced)
    }
}
