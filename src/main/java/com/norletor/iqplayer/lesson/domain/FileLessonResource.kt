/*
 * A lesson resource that points to a file by its path.
 */
package com.norletor.iqplayer.lesson.domain

data class FileLessonResource(
    val path: String,
) : LessonResource()
