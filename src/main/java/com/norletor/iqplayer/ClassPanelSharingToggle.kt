package com.norletor.iqplayer

import com.norletor.iqplayer.lesson.domain.LessonContext
import com.norletor.iqplayer.realtime.LppClassAudience

private class ClassPanelSharingToggle(private val lessonContext: LessonContext) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        // Both branches target LppClassAudience.Key, so the toggle only affects sharing with that
        // audience.
        if (enabled) {
            lessonContext.sharingCoordinator.startSharing(sink = LppClassAudience.Key)
        } else {
            lessonContext.sharingCoordinator.stopSharing(sink = LppClassAudience.Key)
        }
    }
}
