package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.commonplayer.ui.VisibilitySource
import com.norletor.commonplayer.util.kotlin.emitOnStart
import com.norletor.iqplayer.workspace.interactor.LessonError
import com.norletor.iqplayer.workspace.interactor.LessonErrorInteractor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * Exposes error of the playing lesson.
 */
class LessonErrorViewModel(
    private val lessonErrorInteractor: LessonErrorInteractor,
    val disableLoadingToast: () -> Unit
) : VisibilitySource {
    /**
     * Error of the currently playing lesson (starts with [LessonError.NONE] on each collection).
     */
    val error: Flow<LessonError> = lessonErrorInteractor.error
        .emitOnStart(LessonError.NONE)
        .distinctUntilChanged()

    /**
     * Error box is shown for every error except [LessonError.NONE] and
     * [LessonError.RESOURCE_NOT_FOUND].
     */
    override val isVisible: Flow<Boolean> =
        error.map { it != LessonError.NONE && it != LessonError.RESOURCE_NOT_FOUND }

    /**
     * The view model keeps no error of its own, so [error] changes only when the interactor's flow
     * emits a value different from the last one.
     */
    fun clearError() {
        lessonErrorInteractor.clearError()
    }

    /**
     * This closes the whole document, not just the error box.
     */
    fun closeLesson() {
        lessonErrorInteractor.closeDocument()
    }
}
