/*
 * Turns lesson errors into an app-wide broadcast. Constructing the class is enough: its init block
 * subscribes to the interactor's error flow, drops every error except RESOURCE_NOT_FOUND, and for
 * each one that remains sends an intent with the remote lesson id. The subscription is started on
 * the scope passed in.
 */
package com.norletor.iqplayer.workspace.glue

import android.content.Intent
import com.norletor.commonplayer.util.android.ApplicationContext
import com.norletor.commonplayer.util.kotlin.launchWithStackIn
import com.norletor.iqplayer.workspace.interactor.LessonError
import com.norletor.iqplayer.workspace.interactor.LessonErrorInteractor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.onEach

private const val ACTION_LESSON_UNAVAILABLE = "com.norletor.notebookplayer.intent.action.LESSON_MISSING"
private const val EXTRA_LESSON_ID = "com.norletor.notebookplayer.intent.extra.LESSON_ID"

/**
 * Sends a broadcast with the remote lesson id whenever the lesson's resource cannot be found.
 */
class LessonErrorBroadcaster(scope: CoroutineScope,
                             context: ApplicationContext,
                             lessonErrorInteractor: LessonErrorInteractor) {
    init {
        lessonErrorInteractor.lessonError
                .filter { it == LessonError.RESOURCE_NOT_FOUND }
                .onEach {
                    context.sendBroadcast(Intent(ACTION_LESSON_UNAVAILABLE).apply {
                        // The id is read from lessonContext each time an error arrives, not when
                        // the object is built, so it names whichever lesson is current then.
                        putExtra(EXTRA_LESSON_ID, lessonErrorInteractor.lessonContext.remoteLessonId)
                    })
                }
                .launchWithStackIn(scope)
    }
}
