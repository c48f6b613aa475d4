/*
 * Lesson resource given by a thumbnail URL alone.
 */
package com.norletor.iqplayer.lesson.domain

data class BingThumbnailLessonResource(
    val url: String
) : LessonResource()
