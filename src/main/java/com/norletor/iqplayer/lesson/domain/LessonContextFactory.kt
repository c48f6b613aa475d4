/*
 * Builds LessonContext instances either from a remote lesson id, which suspends, or from a lesson
 * file on disk.
 */
package com.norletor.iqplayer.lesson.domain

import com.norletor.iqplayer.access.LessonAccessManager
import com.norletor.iqplayer.persistentlessonstate.PersistentLessonState
import com.norletor.iqplayer.util.math.SimplePoint

interface LessonContextFactory {

    suspend fun createRemoteLessonContext(
        remoteLessonId: String,
        transactionId: String?,
        lessonType: LessonType,
        previewSizes: List<SimplePoint>,
    ): LessonContext

    /**
     * destinationFilePath and initialState default to null when the caller leaves them out.
     */
    fun createFileLessonContext(
        accessManager: LessonAccessManager,
        previewSizes: List<SimplePoint>,
        sharedLessonId: String,
        sourceFilePath: String,
        destinationFilePath: String? = null,
        initialState: PersistentLessonState? = null,
    ): LessonContext
}
