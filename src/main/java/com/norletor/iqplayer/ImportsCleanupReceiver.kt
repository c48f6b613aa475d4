/*
 * Deletes imported lesson files when the system broadcasts events. On boot completion, the whole
 * imports directory is deleted. On media eject, only the subpath named by the ejected mount's
 * encoded path is deleted, and only if it resolves inside the imports directory.
 */
package com.norletor.iqplayer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.norletor.commonplayer.util.android.typedApplicationContext
import com.norletor.iqplayer.files.glue.FileHelperImpl
import timber.log.Timber
import java.io.File

class ImportsCleanupReceiver : BroadcastReceiver() {

    /**
     * The path is read once, on the first broadcast (the app's working directory is set up by then).
     */
    private val importsDir by lazy { App.workingDirectory.importsDirectory.path }

    override fun onReceive(context: Context, intent: Intent) {
        Timber.d("USB and Boot Broadcast: ${intent.action}")
        when (intent.action) {
            Intent.ACTION_BOOT_COMPLETED -> {
                Timber.d("Boot Broadcast: Delete $importsDir")
                FileHelperImpl(context.typedApplicationContext()).deleteFile(importsDir)
            }

            Intent.ACTION_MEDIA_EJECT -> {
                // A null URI, a null encoded path or a path that fails the containment check leads
                // to no deletion.
                intent.data?.encodedPath?.takeIf { isInsideImportsDir(it) }?.let {
                    Timber.d("USB Broadcast: Delete $importsDir/$it")
                    FileHelperImpl(context.typedApplicationContext()).deleteFile("$importsDir/$it")
                }
            }
        }
    }

    /**
     * Normalizes both paths before the prefix test, so "." and ".." segments are resolved first;
     * for example, "../other" resolves to a sibling of the imports directory and yields false.
     */
    private fun isInsideImportsDir(relativePath: String): Boolean {
        val base = File(importsDir).toPath().normalize()
        return File(importsDir, relativePath).toPath().normalize().startsWith(base)
    }
}
