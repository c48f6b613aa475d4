/*
 * Mirrors document structure edits between a pair of lessons. Events a lesson emits are queued
 * into the other lesson's edit channel, and each lesson applies its own queued edits.
 */
package com.norletor.iqplayer.sharing.connection

import com.norletor.commonplayer.util.kotlin.launchWithStackIn
import com.norletor.iqplayer.lesson.domain.InteractiveLesson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Syncs [DocumentStructureEvent]s between lessons and applies them using [InteractiveLesson.editDocumentStructure].
 */

class DocumentStructureConnection(lessons: PairList<InteractiveLesson>) : Connection {
    /**
     * Each lesson gets its own edit channel, indexed in the same order as the lessons, so src and
     * dest index both lessons and channels.
     */
    val endpoints = lessons.map { LessonAndEditFlow(it) }

    override fun CoroutineScope.launchConnection(): Job {
        return launchConnectionBothWays { src, dest ->
            launch {
                // Sync document structure changes
                endpoints[src].lesson.documentStructureEvents.onEach { v ->
                    endpoints[dest].editFlow.trySend(v)
                }.launchWithStackIn(this)
                endpoints[src].launchEdits(this)
            }
        }.also {
            // Closing every edit channel when the connection job completes ends each consumed
            // flow, so later events are not queued.
            it.invokeOnCompletion {
                for (flow in endpoints) {
                    flow.editFlow.close()
                }
            }
        }
    }
}
