/*
 * Holds the single open lesson context and reuses it when a request names the same lesson and the
 * context is still healthy. Otherwise it cancels the old context's coroutine scope and creates a
 * new context through the factory. File lessons are matched by source path, and cloud lessons by
 * session id compared ignoring case. Opening either kind clears the other kind's key, resets the
 * PDF backing path as needed and updates the lesson type flow.
 */
package com.norletor.iqplayer.lesson.domain

import com.norletor.iqplayer.access.LessonAccessManager
import com.norletor.iqplayer.persistentlessonstate.PersistentLessonState
import com.norletor.iqplayer.util.io.isUsb
import com.norletor.iqplayer.util.math.SimplePoint
import java.io.File
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

class LessonTracker(private val lessonContextFactory: LessonContextFactory) {

    private var pdfBackingNotebookFilePath: String? = null

     var fileLessonPath: String? = null
        private set

    private var lessonContext: LessonContext? = null

    var remoteSessionId: String? = null
        private set

    private val _lessonType = MutableStateFlow(LessonType.NONE)
    val lessonType: Flow<LessonType> = _lessonType

    val isFileLesson: Boolean get() = fileLessonPath != null

    // used by local lessons

    private fun isFileLessonOpenAndHealthy(path: String): Boolean =
        lessonContext?.run { fileLessonPath == path && isHealthy() } ?: false

    private fun isFileLessonNotOpenAndHealthy(path: String): Boolean =
            !isFileLessonOpenAndHealthy(path)

    fun openFileLesson(
        accessManager: LessonAccessManager,
        previewSizes: List<SimplePoint>,
        sourceFilePath: String,
        sharedLessonId: String,
        destinationFilePath: String? = null,
        isSavingSettingEnabled: Boolean = true,
        persistentLessonState: PersistentLessonState? = null
    ): LessonContext {
        // A file lesson is reopened whenever a destination path is given or saving is disabled,
        // even if the same healthy lesson is open.
        if ((isFileLessonNotOpenAndHealthy(sourceFilePath)) || (destinationFilePath != null) || !isSavingSettingEnabled) {
            closeLesson()
            _lessonType.value = LessonType.LOCAL
            remoteSessionId = null
            fileLessonPath = sourceFilePath
            pdfBackingNotebookFilePath = destinationFilePath
            lessonContext = lessonContextFactory.createFileLessonContext(
                accessManager, previewSizes, sharedLessonId, sourceFilePath, destinationFilePath, persistentLessonState
            )
        }
        // This is non-null in both cases: reuse needs an existing healthy context, and the other
        // branch has just created one.
        return lessonContext!!
    }

    /**
     * Only the scope is cancelled; the context, path and session id stay set until the next open
     * replaces them.
     */
    fun closeLesson() {
        lessonContext?.coroutineScope?.cancel()
    }

    /**
     * Files on USB storage are kept, and the stored path is not cleared after deletion.
     */
    fun deletePdfBackingNotebookFile() {
        pdfBackingNotebookFilePath?.let {
            val file = File(it)
            if (!file.isUsb())
                file.delete()
        }
    }

    /**
     * Reads the context's own type, not the lessonType flow.
     */
    val isLocalLesson: Boolean get() = lessonContext?.lessonType == LessonType.LOCAL

    // used by remote lessons (Cloud)

    private fun isRemoteLessonOpenAndHealthy(sessionId: String): Boolean =
        lessonContext?.run {
            // Session ids match ignoring case.
            remoteSessionId.equals(sessionId, true) && isHealthy()
        } ?: false

    private fun isRemoteLessonNotOpenAndHealthy(sessionId: String): Boolean =
            !isRemoteLessonOpenAndHealthy(sessionId)

    suspend fun openCsLesson(
        contentId: String,
        transactionId: String?,
        previewSizes: List<SimplePoint>
    ): LessonContext = openRemoteLesson(
            contentId,
            transactionId,
            previewSizes
        )

    private suspend fun openRemoteLesson(
        remoteId: String,
        transactionId: String?,
        previewSizes: List<SimplePoint>
    ): LessonContext {
        if (isRemoteLessonNotOpenAndHealthy(remoteId)) {
            closeLesson()
            _lessonType.value = LessonType.CLOUD
            fileLessonPath = null
            pdfBackingNotebookFilePath = null
            remoteSessionId = remoteId
            lessonContext = lessonContextFactory.createRemoteLessonContext(
                remoteId, transactionId, LessonType.CLOUD, previewSizes
            )

        }
        // This is non-null for the same reason as in openFileLesson: it is either reused or just
        // created.
        return lessonContext!!
    }
}
