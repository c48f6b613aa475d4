/*
 * Result of handling an intent, with an optional lesson context and an optional error; the type
 * allows both, one or neither to be set.
 */
package com.norletor.iqplayer

import com.norletor.iqplayer.lesson.domain.LessonContext

data class IntentResponse(
    val lessonContext: LessonContext?,
    val error: IntentError?
)
