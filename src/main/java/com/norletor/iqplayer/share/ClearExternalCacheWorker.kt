/*
 * Deletes plain files in the app's external cache directory once their last-modified time is more
 * than a day in the past. It logs each file it tries to delete and reports success to WorkManager
 * whatever happens to the individual files.
 */
package com.norletor.iqplayer.share

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.util.Date
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import timber.log.Timber

class ClearExternalCacheWorker(appContext: Context, workerParams: WorkerParameters): Worker(appContext, workerParams) {
    override fun doWork(): Result {
        // One day is 86,400,000 ms, so a file modified 25 hours ago passes and one modified 23
        // hours ago stays; directories never pass. With no external cache directory the result is
        // null and nothing is deleted.
        val filesMarkedForDeletion = applicationContext.externalCacheDir?.listFiles { file ->
            file.isFile && Date().time - file.lastModified() > 1.toDuration(DurationUnit.DAYS).inWholeMilliseconds
        }
        filesMarkedForDeletion?.forEach { file ->
            try{
                file.delete()
                Timber.d("Deleted stale file from external cache directory: ${file.name}")
            }catch (e: Exception){
                Timber.d("Failed to delete stale file from external cache directory: ${file.name}")
            }
        }
        return Result.success()
    }
}
