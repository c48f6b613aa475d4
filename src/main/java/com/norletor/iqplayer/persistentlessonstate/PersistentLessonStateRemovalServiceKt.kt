@file:JvmName("PersistentLessonStateRemovalServiceKt")

package com.norletor.iqplayer.persistentlessonstate

import android.content.Context
import android.content.Intent
import timber.log.Timber

/**
 * Start [SavedStateRemovalService] which turns off the reopenOnActivityStart flag
 * after the task is removed.
 */
fun startPersistentLessonStateRemovalService(context: Context) {
    Timber.d("Persistent Lesson State Start removal service.")
    // The service acts only in onTaskRemoved, so it must already be running when the task is
    // removed.
    context.startService(Intent(context, SavedStateRemovalService::class.java))
}

/**
 * Stop [SavedStateRemovalService] which turns off the reopenOnActivityStart flag
 * after the task is removed.
 */
fun stopPersistentLessonStateRemovalService(context: Context) {
    Timber.d("Persistent Lesson State Stop removal service.")
    // Called on cleanup after the whole state has been cleared, so the reopen flag no longer needs
    // resetting.
    context.stopService(Intent(context, SavedStateRemovalService::class.java))
}
