/*
 * Starts sharing a local lesson at most once and exposes a flow that reports whether its initial
 * sharing is underway, creating the shared lesson lazily on first use.
 */
package com.norletor.iqplayer.sharing.domain

import com.norletor.commonplayer.util.kotlin.awaitTrue
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow

class LocalLessonSharer(
    private val sharedLessonCreator: () -> Deferred<SharedInteractiveLesson>,
    private val connectToLocalLesson: (Deferred<SharedInteractiveLesson>) -> Unit,
) {
    private var isSharing = MutableStateFlow(false)
    private val sharedLesson by lazy { sharedLessonCreator() }

    /**
     * Each collector runs this cold flow anew: it emits false, then true once sharing starts, then
     * false after initial sharing finishes; any error also ends it with false.
     */
    val isInitialSharingInProgress = flow {
        emit(false)
        isSharing.awaitTrue()
        emit(true)
        sharedLesson.await().isInitialSharingFinished.awaitTrue()
        emit(false)
    }.catch { emit(false) }

    fun startSharing() {
        if (isSharing.value) return
        isSharing.value = true
        connectToLocalLesson(sharedLesson)
    }
}
