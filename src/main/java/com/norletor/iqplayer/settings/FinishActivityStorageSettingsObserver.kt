/*
 * Finishes an activity when the "Enable library" setting changes, if saving is not disabled, the
 * tracked lesson is local and the lesson file is not on USB.
 */
package com.norletor.iqplayer.settings

import androidx.appcompat.app.AppCompatActivity

import com.norletor.iqplayer.App
import com.norletor.iqplayer.lesson.domain.LessonTracker
import com.norletor.iqplayer.util.io.isUsb

import java.io.File
import java.lang.ref.WeakReference

import timber.log.Timber

class FinishActivityStorageSettingsObserver(
    private val activity: WeakReference<AppCompatActivity>,
    private val tracker: WeakReference<LessonTracker>
) : StorageSettingsObserver(listOf("Enable library")) {
    /**
     * Both references are weak, so this observer does not keep the activity or tracker alive. Once
     * either has been collected, or the tracker has no file path, a change is ignored.
     */
    override fun onChange(field: String) {
        val activity = activity.get() ?: return
        val tracker = tracker.get() ?: return
        val fileLessonPath = tracker.fileLessonPath ?: return

        if (!App.boardSettings.isFileSavingDisabled() && tracker.isLocalLesson && !File(fileLessonPath).isUsb()) {
            // Finish activity after saving is enabled
            Timber.d("Persistent Lesson State: Finishing current activity after saving enabled.")
            activity.finish()
        }
    }
}
