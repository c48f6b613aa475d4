/*
 * Handles the result of an activity the whiteboard started for a result. ActivityResultProcessor
 * turns the request code, result code and data into a result. ActivityResultResponder then acts on
 * it with the lesson's coroutine scope, the external-files error UI and view model, and the local
 * content UI. onActivityResult calls it only when a lesson context and its external files view
 * model exist.
 */
package com.norletor.iqplayer

import android.content.Intent

import com.norletor.commonplayer.util.android.typedActivityContext
import com.norletor.commonplayer.util.android.typedApplicationContext
import com.norletor.iqplayer.lesson.domain.LessonContext
import com.norletor.iqplayer.template.externalfiles.ExternalFilesViewModel

/**
 * Handle the result of a (from the whiteboard) launched intent.
 */
internal suspend fun WhiteboardActivity.processActivityResult(
    requestCode: Int,
    resultCode: Int,
    data: Intent?,
    lessonContext: LessonContext,
    externalFilesViewModel: ExternalFilesViewModel,
) {
    val activityResult = ActivityResultProcessor(
        requestCode = requestCode,
        resultCode = resultCode,
        intent = data,
        context = this,
    ).process()

    ActivityResultResponder(
        result = activityResult,
        lessonScope = lessonContext.coroutineScope,
        activityContext = typedActivityContext(),
        applicationContext = typedApplicationContext(),
        externalFilesErrorUI = activityScopedUI.externalFilesError,
        externalFilesViewModel = externalFilesViewModel,
        localContentUI = lessonScopedUI.localContentUI,
        resourceReader = App.resourceReader,
        isFileLesson = lessonTracker.isFileLesson,
    ).respond()
}
