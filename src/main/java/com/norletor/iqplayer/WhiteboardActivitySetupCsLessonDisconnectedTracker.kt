/*
 * True only for a cloud lesson while the network is not connected, the rule the disconnected
 * tracker combines.
 */
package com.norletor.iqplayer

import com.norletor.iqplayer.lesson.domain.LessonType

internal fun isCsLessonDisconnected(lessonType: LessonType, isConnected: Boolean): Boolean =
    lessonType == LessonType.CLOUD &&
        !isConnected
