/*
 * Contract for suspending playback of one lesson resource, keyed by its identifier.
 */
package com.norletor.iqplayer.soundplayer.adapter

import com.norletor.iqplayer.lesson.domain.LessonResource
import java.util.UUID

interface SoundGlue {
    suspend fun playSound(resourceId: UUID, resource: LessonResource)
}
