/*
 * Manages on-disk scratch space: unique per-app and per-activity directories, the content-service
 * cache and imports. Most deletions are queued on one coroutine scope and run off the caller's
 * thread in submission order. Construction wipes the directory's contents and the legacy updates
 * directory, then recreates imports.
 */
package com.norletor.iqplayer

import android.app.Activity
import com.norletor.commonplayer.util.kotlin.launchAndLogError
import com.norletor.iqplayer.util.contentservices.CsResourceCacheImpl
import com.norletor.iqplayer.util.kotlin.namedSingleThreadDispatcher
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlin.io.deleteRecursively
import kotlin.time.Duration.Companion.hours
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.plus

class WorkingDirectory(
    private val workingDirectory: File,
    private val legacyFilesUpdatesDirectory: File,
) {
    /**
     * Shared by both roots, so suffixes are unique across them, e.g. app dir lesson-0 then
     * activity dir lesson-1.
     */
    private val counter = AtomicInteger()
    /**
     * Keyed by hashCode, so repeated calls for one activity reuse its directory until
     * deleteActivityDirectory removes it.
     */
    private val activityDirectoryFromHashCode = mutableMapOf<Int, File>()
    private val scope: CoroutineScope = GlobalScope + namedSingleThreadDispatcher("WorkDirectory")

    val cacheDirectory = File(workingDirectory, "cs-cache")
    val csResourceCache = CsResourceCacheImpl(cacheDirectory.toString())
    val importsDirectory = File(workingDirectory, "imports")

    init {
        deleteAll()
        // on the cleanup's thread, after it: made here, the cleanup deleted it again
        scope.launchAndLogError { importsDirectory.mkdirs() }
    }

    fun createUniqueAppDirectory(prefix: String): String =
        createUniqueDirectory(workingDirectory, prefix)

    fun createUniqueActivityDirectory(activity: Activity, prefix: String): String {
        val activityDirectory = activityDirectoryFromHashCode.getOrPut(activity.hashCode()) {
            File(workingDirectory, activity.hashCode().toString())
        }
        return createUniqueDirectory(activityDirectory, prefix)
    }

    fun deleteActivityDirectory(activity: Activity) {
        // Runs at once on the caller's thread; an unknown activity does nothing.
        activityDirectoryFromHashCode.remove(activity.hashCode())?.deleteRecursively()
    }

    fun deleteAll() {
        // Returns before anything is deleted; cs-cache and imports go too, as they live under
        // workingDirectory.
        scope.launchAndLogError {
            deleteWorkDirectory()
            deleteLegacyUpdatesDirectory()
        }
    }

    fun deleteLater(path: String) {
        scope.launchAndLogError {
            // Suspends rather than blocks, so other tasks on this scope still run meanwhile.
            delay(2.hours)
            File(path).deleteRecursively()
        }
    }

    private fun createUniqueDirectory(rootDirectory: File, prefix: String): String {
        var file: File
        // If lesson-3 exists, the next try is lesson-4; mkdirs also creates a missing activity
        // directory.
        do {
            file = File(rootDirectory, "$prefix-${counter.getAndIncrement()}")
        } while (file.exists())
        file.mkdirs()
        return file.path
    }

    private fun deleteWorkDirectory() {
        // Keeps workingDirectory itself; a null listing does nothing.
        workingDirectory.listFiles()?.forEach {
            it.deleteRecursively()
        }
    }

    private fun deleteLegacyUpdatesDirectory() {
        legacyFilesUpdatesDirectory.deleteRecursively()
    }
}
