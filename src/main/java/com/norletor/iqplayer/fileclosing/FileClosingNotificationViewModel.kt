package com.norletor.iqplayer.fileclosing

import android.net.Uri
import com.norletor.commonplayer.util.android.ApplicationContext
import com.norletor.iqplayer.App
import com.norletor.iqplayer.startWhiteboardActivityWithNewLocalFile
import com.norletor.iqplayer.files.sharedadapter.FileHelper
import com.norletor.iqplayer.lesson.domain.LessonTracker
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import timber.log.Timber

/**
 * Manages displaying of file closing notification popup and retrieving current file name.
 * Also managing current file deletion.
 */
class FileClosingNotificationViewModel(
    private val context: ApplicationContext,
    private val lessonTracker: LessonTracker,
    private val intentDataFileUri: Uri?,
    private val fileHelper: FileHelper,
) {
    private val _notificationState = MutableStateFlow(FileClosingNotificationState.GONE)
    val notificationState: Flow<FileClosingNotificationState> = _notificationState

    /**
     * Shows notification of file closing or make no actions if notification is already visible.
     */
    fun showNotificationOrProceed() {
        // Repeated calls while the popup is showing do nothing, so they can neither re-show it nor
        // start a new whiteboard.
        if (isNotificationVisible()) {
            return
        }

        // Only a notebook opened without an intent data URI asks first. A file opened from a URI
        // goes straight to a new whiteboard.
        if (isCurrentFileNewlyCreated()) {
            // INFO when saving is enabled, WARNING otherwise.
            _notificationState.value = if (App.boardSettings.isFileSavingEnabled()) {
                FileClosingNotificationState.INFO_VISIBLE
            } else {
                FileClosingNotificationState.WARNING_VISIBLE
            }
        } else {
            startWhiteboardWithNewLocalFile()
        }
    }

    fun hideNotification() {
        _notificationState.value = FileClosingNotificationState.GONE
    }

    fun isNotificationVisible(): Boolean {
        return _notificationState.value != FileClosingNotificationState.GONE
    }

    fun isNotificationGone(): Boolean {
        return _notificationState.value == FileClosingNotificationState.GONE
    }

    /**
     * @param deleteCurrentFile whether to delete current notebook file before
     * creating a new one or not
     */
    fun startNewWhiteboard(deleteCurrentFile: Boolean) {
        // The state returns to GONE before any deletion or navigation.
        hideNotification()
        if (deleteCurrentFile) {
            deleteClosedCurrentFile()
        }
        startWhiteboardWithNewLocalFile()
    }

    fun getCurrentFileName(): String {
        val path = lessonTracker.fileLessonPath
        // "/dir/lesson.notebook" gives "lesson.notebook". A missing path gives "".
        return path?.substringAfterLast("/") ?: ""
    }

    private fun deleteClosedCurrentFile() {
        val path = lessonTracker.fileLessonPath
        // Without a tracked path there is nothing to delete, so the step is skipped.
        if (path != null) {
            Timber.d("Delete current file when exiting WB \"$path\"")
            fileHelper.deleteFile(path)
        }
    }

    private fun startWhiteboardWithNewLocalFile() {
        Timber.d("Create a new notebook file from template panel")
        startWhiteboardActivityWithNewLocalFile(context)
    }

    // Without a data URI in the intent, the current notebook was newly created
    private fun isCurrentFileNewlyCreated(): Boolean {
        return intentDataFileUri == null
    }
}
