/*
 * Hands out unused scratch directory paths under the app's files directory and removes them later
 * or all at once. Every deletion runs as a coroutine on one named single-thread dispatcher, so
 * callers return before the files are gone.
 */
package com.norletor.iqplayer

import com.norletor.commonplayer.util.kotlin.launchAndLogError
import com.norletor.iqplayer.util.kotlin.namedSingleThreadDispatcher
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlin.io.deleteRecursively
import kotlin.time.Duration.Companion.hours
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.plus

object WorkDirectory {
    private val path = "${App.instance.filesDir}/work"
    private val counter = AtomicInteger()
    private val scope = GlobalScope + namedSingleThreadDispatcher("WorkDirectory")

    fun createUniqueDirectory(prefix: String): String {
        var result: File
        do {
            // The counter restarts at zero in each process, so the exists check skips names left
            // by earlier runs; nothing is created on disk here.
            result = File("${path}/${prefix}-${counter.getAndIncrement()}")
        } while (result.exists())
        return result.path
    }

    fun deleteAll() {
        deleteWorkDirectory()
        deleteLegacyUpdatesDirectory()
    }

    fun deleteLater(path: String) {
        scope.launchAndLogError {
            delay(2.hours)
            File(path).deleteRecursively()
        }
    }

    private fun deleteWorkDirectory() {
        scope.launchAndLogError {
            // Only the children are removed; listFiles gives null when the directory is missing,
            // which skips the loop.
            File(path).listFiles()?.forEach { childDir ->
                childDir.deleteRecursively()
            }
        }
    }

    private fun deleteLegacyUpdatesDirectory() {
        scope.launchAndLogError {
            File("${App.instance.filesDir}/filesUpdates").deleteRecursively()
        }
    }
}
