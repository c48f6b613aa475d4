/*
 * Fire-and-forget sound playback, with the resource supplied lazily as a suspending loader.
 */
package com.norletor.iqplayer.soundplayer.domain

import com.norletor.iqplayer.lesson.domain.LessonResource
import java.util.UUID

interface SoundPlayer {
    fun playSound(resourceId: UUID, resource: suspend () -> LessonResource)

    fun stopSound()
}
