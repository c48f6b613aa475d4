/*
 * Deletes plain files in the app's cache directory that were last modified more than 46 hours ago,
 * then reports success however many deletions worked.
 */
package com.norletor.iqplayer.util.contentservices

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.norletor.iqplayer.App
import java.util.Date
import kotlin.time.Duration.Companion.hours

class ClearCSCacheWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {

    override fun doWork(): Result {
        val files = App.workingDirectory.cacheDirectory.listFiles { file ->
            var needDelete = false
            if (file.isFile) {
                val diff = Date().time - file.lastModified()
                // 46 hours is 165,600,000 ms, so a file modified 47 hours ago is deleted and one
                // modified 45 hours ago is kept; directories are never picked.
                if (diff > 46.hours.inWholeMilliseconds) {
                    needDelete = true
                }
            }
            needDelete
        }
        files?.forEach { file ->
            try {
                file.delete()
            } catch (e: Exception) {
            }
        }
        return Result.success()
    }
}
