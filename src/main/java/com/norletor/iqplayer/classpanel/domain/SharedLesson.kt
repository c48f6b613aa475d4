/*
 * Defines the three kinds of shared lesson as a closed set, each carrying only its pace, so a
 * `when` over them can be exhaustive.
 */
package com.norletor.iqplayer.classpanel.domain

import com.norletor.notebookplayer.classpanel.server.domain.LessonPace

sealed interface SharedLesson {
    val pace: LessonPace

    data class Document(override val pace: LessonPace) : SharedLesson
    data class Viewing(override val pace: LessonPace) : SharedLesson
    data class PerPage(override val pace: LessonPace) : SharedLesson
}
