/*
 * A lesson resource carrying only a math name, compared by value.
 */
package com.norletor.iqplayer.lesson.domain

data class MathPlaceholderLessonResource(val mathName: String) : LessonResource()
