/*
 * Plays a lesson resource with Android's MediaPlayer and suspends until playback ends. File
 * resources play from their path; others are first copied on the IO dispatcher into workDir, named
 * by their UUID, and that copy is reused on later calls. Cancelling the caller releases the
 * player.
 */
package com.norletor.iqplayer.soundplayer.glue

import android.media.MediaPlayer
import com.norletor.iqplayer.lesson.domain.FileLessonResource
import com.norletor.iqplayer.lesson.domain.LessonResource
import com.norletor.iqplayer.lesson.domain.ResourceReader
import com.norletor.iqplayer.soundplayer.adapter.SoundGlue
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import timber.log.Timber

internal class SoundPlayerGlue(
    private val workDir: String,
    private val resourceReader: ResourceReader,
) : SoundGlue {

    override suspend fun playSound(resourceId: UUID, resource: LessonResource) {
        if (resource is FileLessonResource) {
            playDataSource(resource.path)
        } else {
            val fileName = "$workDir/$resourceId"
            val exists = File(fileName).exists()
            if (!exists) {
                File(workDir).mkdirs()
                withContext(Dispatchers.IO) {
                    try {
                        val fileOutputStream = FileOutputStream(fileName)
                        fileOutputStream.use { out ->
                            val openedResource = resourceReader.openResource(resource)
                            openedResource.use { opened ->
                                opened.stream.copyTo(out)
                            }
                        }
                    } catch (e: Throwable) {
                        // Deleting the partial output keeps a failed copy from being taken as
                        // cached on the next call; the error still propagates.
                        File(fileName).delete()
                        throw e
                    }
                }
            }
            playDataSource(fileName)
        }
    }

    private suspend fun playDataSource(path: String) {
        return suspendCancellableCoroutine { cont ->
            val mediaPlayer = MediaPlayer()
            cont.invokeOnCancellation {
                mediaPlayer.release()
            }
            try {
                mediaPlayer.setDataSource(path)
            } catch (e: Exception) {
                // A bad path fails before listeners are set, so the player is released here before
                // the exception leaves the coroutine.
                mediaPlayer.release()
                throw e
            }
            mediaPlayer.setOnCompletionListener {
                it.release()
                // Also called after an unhandled error, which has already resumed
                if (cont.isActive) {
                    cont.resume(Unit)
                }
            }
            mediaPlayer.setOnPreparedListener {
                it.start()
            }
            // Resuming here ends the call normally on playback errors; returning false makes
            // MediaPlayer also call the completion listener, which releases the player.
            mediaPlayer.setOnErrorListener { _, _, _ ->
                Timber.e("Error playing sound")
                cont.resume(Unit)
                false
            }
            // Preparation is asynchronous, so playback starts from the prepared listener and this
            // block returns without blocking.
            mediaPlayer.prepareAsync()
        }
    }
}
