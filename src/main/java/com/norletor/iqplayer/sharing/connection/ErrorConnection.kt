/*
 * Shares lesson errors as update events. Each lesson's fetched error becomes a flow of non-null
 * errors, update applies an error with setError, and the Boolean state turns true on any error.
 */
package com.norletor.iqplayer.sharing.connection

import com.norletor.iqplayer.lesson.domain.InteractiveLesson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.filterNotNull

internal class ErrorConnection(lessons: PairList<InteractiveLesson>) :
    UpdateEventConnection<InteractiveLesson, Throwable, Boolean>(lessons) {
    override val initialState get() = false

    /**
     * asFlow calls fetchError once per collection; a null result emits nothing.
     */
    override val InteractiveLesson.events: Flow<Throwable> get() = this::fetchError.asFlow().filterNotNull()
    override fun InteractiveLesson.update(event: Throwable) {
        setError(event)
    }

    /**
     * The state ignores which error arrived and is never reset to false here.
     */
    override fun Boolean.updated(event: Throwable) = true
}
