/*
 * Clears the saved persistent lesson state in response to two storage settings. When "Enable
 * library" changes and file saving is disabled, the state is cleared. When "Retention policy"
 * changes, a saved local lesson is cleared if its file has exceeded the configured retention days.
 */
package com.norletor.iqplayer.settings

import com.norletor.iqplayer.App
import com.norletor.iqplayer.persistentlessonstate.PersistentLessonType
import com.norletor.iqplayer.util.io.hasExceededRetentionDays

import java.io.File

import timber.log.Timber

class PersistentLessonStateStorageSettingsObserver : StorageSettingsObserver(
    listOf(
        "Enable library",
        "Retention policy",
    ),
) {

    override fun onChange(field: String) {
        // Any other field name matches neither branch, so it does nothing.
        when (field) {
            "Enable library" -> onAllowSavingSettingChanged()
            "Retention policy" -> onRetentionPolicySettingChanged()
        }
    }

    private fun onAllowSavingSettingChanged() {
        if (App.boardSettings.isFileSavingDisabled()) {
            Timber.d("Persistent Lesson State: Saving disabled. Clear saved lesson state.")
            App.persistentLessonState.clear()
        }
    }

    private fun onRetentionPolicySettingChanged() {
        val persistentLessonState = App.persistentLessonState.read() ?: return
        // Only local lessons are aged by their file. Other lesson types are left untouched, and so
        // is the case where no state is saved.
        if (persistentLessonState.type != PersistentLessonType.Local) return

        val file = File(persistentLessonState.path)
        val maxRetentionDays = App.boardSettings.retentionPolicyInDays
        if (file.hasExceededRetentionDays(maxRetentionDays)) {
            Timber.d("Persistent Lesson State: Exceeds retention period of $maxRetentionDays days. Clear saved lesson state.")
            App.persistentLessonState.clear()
        }
    }
}
