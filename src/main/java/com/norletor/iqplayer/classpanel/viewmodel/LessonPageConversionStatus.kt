/*
 * Lists the states a lesson page conversion can report; LessonPageConversionState pairs each state
 * with its type.
 */
package com.norletor.iqplayer.classpanel.viewmodel

enum class LessonPageConversionStatus {
    NOT_STARTED,
    IN_PROGRESS,
    COMPLETED,
    FAILED
}
