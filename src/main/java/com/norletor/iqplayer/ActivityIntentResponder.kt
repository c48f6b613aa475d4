package com.norletor.iqplayer

import com.norletor.iqplayer.lesson.domain.LessonContext

/**
 * Exactly one of lesson or error is set.
 */
fun respondWithError(type: IntentErrorType, path: String) = IntentResponse(
    null, IntentError(type, path)
)

fun respondWithLesson(lessonContext: LessonContext) = IntentResponse(
    lessonContext, null
)
