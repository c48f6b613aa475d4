/*
 * A restorer whose restoreLesson returns at once without doing any work.
 */
package com.norletor.iqplayer.realtime.adapter

object NoOpRealtimeLessonRestorer : RealtimeLessonRestorer {
    override suspend fun restoreLesson() = Unit
}
