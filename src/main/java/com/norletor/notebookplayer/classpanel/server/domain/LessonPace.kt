/*
 * Lesson pacing values, with a check for each value, and fromBoolean mapping true to TEACHER_PACED
 * and false to STUDENT_PACED.
 */
package com.norletor.notebookplayer.classpanel.server.domain

/**
 * Represents the current lesson pacing (student or teacher).
 */
enum class LessonPace {
    STUDENT_PACED,
    TEACHER_PACED,
    ;

    val isStudentPaced get() = this == STUDENT_PACED
    val isTeacherPaced get() = this == TEACHER_PACED

    companion object {
        fun fromBoolean(isTeacherPaced: Boolean) =
            if (isTeacherPaced) TEACHER_PACED else STUDENT_PACED
    }
}
