/*
 * Lesson resource referenced only by its csId UUID.
 */
package com.norletor.iqplayer.lesson.domain

import java.util.UUID

data class CsIdLessonResource(val csId: UUID) : LessonResource()
