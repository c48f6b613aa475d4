/*
 * Shares the open page id between lessons as a simple value: non-null ids from each lesson are the
 * events, and received ids are applied with setOpenPageId.
 */
package com.norletor.iqplayer.sharing.connection

import com.norletor.iqplayer.lesson.domain.InteractiveLesson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import java.util.UUID

/**
 * Stores shared page information.
 */
internal class OpenPageIdConnection(lessons: PairList<InteractiveLesson>) :
    SimpleValueConnection<InteractiveLesson, UUID>(lessons) {
    /**
     * Nulls are filtered out, so collectors see nothing until a page id has been set.
     */
    fun getOpenPageId() = state.filterNotNull()

    override val InteractiveLesson.events: Flow<UUID> get() = openPageIds.filterNotNull()
    override fun InteractiveLesson.update(event: UUID) {
        setOpenPageId(event)
    }
}
