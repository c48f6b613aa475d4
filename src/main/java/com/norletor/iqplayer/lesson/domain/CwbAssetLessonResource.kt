/*
 * Lesson resource referenced only by its UUID resourceId.
 */
package com.norletor.iqplayer.lesson.domain

import java.util.UUID

data class CwbAssetLessonResource(val resourceId: UUID) : LessonResource()
