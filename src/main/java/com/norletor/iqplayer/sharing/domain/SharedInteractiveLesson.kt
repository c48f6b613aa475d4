package com.norletor.iqplayer.sharing.domain

import com.norletor.iqplayer.lesson.domain.InteractiveLesson
import kotlinx.coroutines.flow.Flow

interface SharedInteractiveLesson: InteractiveLesson {
    /**
     * Flag indicating that all resources related to the Lesson are already shared
     * with all [SharingAudience]s
     */
    val isInitialSharingFinished: Flow<Boolean>
    /**
     * Re-declared so implementers of both interfaces get the InteractiveLesson behaviour
     * unchanged.
     */
    override fun setError(error: Throwable) {
        super<InteractiveLesson>.setError(error)
    }
}
