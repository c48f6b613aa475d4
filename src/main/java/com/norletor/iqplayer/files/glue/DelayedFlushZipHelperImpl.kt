package com.norletor.iqplayer.files.glue

import android.os.SystemClock
import com.norletor.bindings.ziparchive.ZipArchive
import com.norletor.commonplayer.util.kotlin.launchAndLogError
import java.io.File
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

/**
 * Allows to continue editing for a while before the file changes get flushed to disk.
 *
 * Edits are made in a temporary local file, whereas the [zipFile]
 * is allowed to be outdated until the next flush.
 */
internal class DelayedFlushZipHelperImpl(
    private val saveScope: CoroutineScope,
    zipPath: String,
) : ZipHelperImpl(zipPath) {

    // Not trivially lazy: the field becomes null again after every flush
    var oldestUnflushedEditTime: Long? = null

    val zipFile = File(zipPath)
    var tempFile: File? = null
    var debounceJob: Job? = null

    override fun onOpen(): ZipArchive {
        // The temp file sits in the zip's own directory, so the later renameTo stays within that
        // directory.
        tempFile = File.createTempFile(
            ".${zipFile.name}",
            ".updating",
            zipFile.parentFile,
        )
        zipFile.copyTo(tempFile!!, overwrite = true)
        return ZipArchive(tempFile!!.path)
    }

    override fun onEdit() {
        if (oldestUnflushedEditTime == null) {
            oldestUnflushedEditTime = SystemClock.uptimeMillis()
        }

        // Each edit restarts the 500 ms window, so at most one delayed flush is pending.
        debounceJob?.cancel()
        // Debouncing alone would postpone flushing forever while edits keep arriving under 500 ms
        // apart. Once the oldest unflushed edit is over 10 s old, the flush happens at once.
        if (SystemClock.uptimeMillis() > oldestUnflushedEditTime!! + 10_000) {
            flush()
        } else {
            // UNDISPATCHED runs the body in the caller until it reaches delay.
            debounceJob = saveScope.launchAndLogError(
                start = CoroutineStart.UNDISPATCHED,
            ) {
                delay(500.milliseconds)
                flush()
            }
        }
    }

    override fun flush() {
        // Without unflushed edits a flush is a no-op, so the timer and a forced flush cannot both
        // write.
        oldestUnflushedEditTime ?: return
        oldestUnflushedEditTime = null
        super.flush()
        tempFile?.renameTo(zipFile)
    }
}
