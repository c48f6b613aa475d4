/*
 * Turns the lesson's fetched failure into a LessonError value and keeps the latest one in a state
 * flow that starts at NONE and can be reset. It also closes the hosting activity on request.
 */
package com.norletor.iqplayer.workspace.interactor

import androidx.appcompat.app.AppCompatActivity
import com.norletor.iqplayer.document.domain.CorruptDocumentException
import com.norletor.iqplayer.document.domain.CorruptPageException
import com.norletor.iqplayer.lesson.domain.LessonContext
import com.norletor.iqplayer.realtime.domain.LessonLppNotFoundException
import com.norletor.iqplayer.realtime.domain.LessonProcessingTimeoutException
import com.norletor.iqplayer.realtime.domain.LessonResourceNotFoundException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import timber.log.Timber

class LessonErrorInteractor(
    private val activity: AppCompatActivity,
    val lessonContext: LessonContext
) {

    private val _error: MutableStateFlow<LessonError> = MutableStateFlow(LessonError.NONE)
    val error: Flow<LessonError> = _error

    /**
     * This is a cold flow, so each collection fetches the error again. When there is no error, it
     * completes without emitting and leaves the state unchanged.
     */
    val lessonError = flow {
        val e = lessonContext.lesson.fetchError() ?: return@flow
        Timber.e(e, "Exposing error to user")

        // The state is set before the emit, so error already holds the value when collectors of
        // lessonError receive it.
        _error.value = toLessonError(e)
        emit(toLessonError(e))
    }

    fun clearError() {
        _error.value = LessonError.NONE
    }

    fun closeDocument() {
        activity.finish()
    }

    /**
     * The first matching exception type wins, any other Throwable becomes UNKNOWN, and NONE is
     * never returned.
     */
    private fun toLessonError(thrown: Throwable): LessonError = when (thrown) {
        is CorruptDocumentException -> LessonError.CORRUPT
        is CorruptPageException -> LessonError.CORRUPT_PAGE
        is LessonProcessingTimeoutException -> LessonError.STILL_PROCESSING
        is LessonLppNotFoundException -> LessonError.LPP_NOT_FOUND
        is LessonResourceNotFoundException -> LessonError.RESOURCE_NOT_FOUND
        else -> LessonError.UNKNOWN
    }
}
