/*
 * On boot completion or the cleanup action, clears the whole saved lesson state. For cleanup it
 * also stops the removal service and hands an OK result with a log line back to the broadcast
 * sender.
 */
package com.norletor.iqplayer.persistentlessonstate

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.norletor.iqplayer.App
import timber.log.Timber

private const val RESULT_LOG_EXTRAS_KEY = "RESULT_LOG_EXTRAS_KEY"
private const val ACTION_CLEANUP = "com.norletor.kappiq.ui.cleunupui.CLEANUP"

/**
 * Clears the persistent lesson state. This receiver
 * is triggered after boot completes or a cleanup is requested
 */
class PersistentLessonStateRemovalReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_BOOT_COMPLETED ||
            intent.action == ACTION_CLEANUP) {
            Timber.d("Saved State Broadcast: ${intent.action}")
            App.persistentLessonState.clear()

            // Boot only clears; the cleanup request also stops the service and sets the result.
            if (intent.action == ACTION_CLEANUP) {
                stopPersistentLessonStateRemovalService(context)

                val resultExtras = "${context.applicationContext.packageName} receiver" +
                        " (resultCode: ${Activity.RESULT_OK}) -> "
                val resultAttachment = Bundle()
                resultAttachment.putString(RESULT_LOG_EXTRAS_KEY, resultExtras)

                // The result data stays null and the log text travels in the extras bundle.
                setResult(Activity.RESULT_OK, null, resultAttachment)
            }
        }
    }
}
