/*
 * Lesson resource given by an image URL and its MIME type.
 */
package com.norletor.iqplayer.lesson.domain

data class BingImageLessonResource(
    val mimeType: String,
    val url: String
) : LessonResource()
