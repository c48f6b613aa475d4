/*
 * Opens the lesson for a processed intent result by delegating to openLessonFromIntent.
 */
package com.norletor.iqplayer

internal suspend fun WhiteboardActivity.handleNewIntentLesson(result: IntentResult) {
    openLessonFromIntent(result)
}
