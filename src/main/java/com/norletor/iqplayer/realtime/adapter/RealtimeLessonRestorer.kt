/*
 * A suspending hook with no result; NoOpRealtimeLessonRestorer implements it with an empty body.
 */
package com.norletor.iqplayer.realtime.adapter

interface RealtimeLessonRestorer {
    suspend fun restoreLesson()
}
