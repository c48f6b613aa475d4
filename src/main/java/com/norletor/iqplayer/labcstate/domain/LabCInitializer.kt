/*
 * Fetches initial widget IDs, then hands them with the lesson ID to the injected
 * collaboration-state loader.
 */
package com.norletor.iqplayer.labcstate.domain

import timber.log.Timber

class LabCInitializer(
    private val getInitialWidgetIds: suspend () -> Set<String>,
    private val loadWebCollaborationState: suspend (lessonId: String, ids: Set<String>) -> Unit
) {

    suspend fun initLabCForLesson(lessonId: String) {
        Timber.d("Initializing LAB-C for lesson: $lessonId")

        val ids = getInitialWidgetIds()

        Timber.d("Loading web collaborative state")
        // Exceptions here propagate, skipping the success log.
        loadWebCollaborationState(lessonId, ids)

        Timber.d("LAB-C successfully initialized")
    }
}
