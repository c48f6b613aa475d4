/*
 * Turns non-suspending SoundPlayer calls into jobs on a SerialLauncher built from the given scope,
 * passing each loaded resource to the SoundGlue; stop launches an empty job.
 */
package com.norletor.iqplayer.soundplayer.adapter

import com.norletor.commonplayer.util.kotlin.SerialLauncher
import com.norletor.commonplayer.util.kotlin.latestLauncher
import com.norletor.iqplayer.lesson.domain.LessonResource
import com.norletor.iqplayer.soundplayer.domain.SoundPlayer
import java.util.UUID
import kotlinx.coroutines.CoroutineScope

internal class SoundPlayerAdapter(
    scope: CoroutineScope,
    private val soundPlayerGlue: SoundGlue
) : SoundPlayer {

    private var launcher: SerialLauncher = scope.latestLauncher()

    override fun playSound(resourceId: UUID, resource: suspend () -> LessonResource) {
        launcher.launch {
            // The loader runs inside the job, so a slow load never blocks the caller.
            val lessonResource = resource()
            soundPlayerGlue.playSound(resourceId, lessonResource)
        }
    }

    override fun stopSound() {
        // An empty job replaces the one currently playing
        launcher.launch {
        }
    }
}
