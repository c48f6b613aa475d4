/*
 * Turns a boolean into starting or stopping sharing with the class audience through the lesson's
 * sharing coordinator.
 */
package com.norletor.iqplayer

import com.norletor.iqplayer.lesson.domain.LessonContext
import com.norletor.iqplayer.realtime.LppClassAudience

internal class ClassPanelSharingToggle(private val lessonContext: LessonContext) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        // True starts and false stops, and both calls use the same audience key.
        if (enabled) {
            lessonContext.sharingCoordinator.startSharing(audienceKey = LppClassAudience.Key)
        } else {
            lessonContext.sharingCoordinator.stopSharing(audienceKey = LppClassAudience.Key)
        }
    }
}
