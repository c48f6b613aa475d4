/*
 * Pairs a lesson with an unbounded queue of document structure edits, which launchEdits hands to
 * the lesson as a flow to apply.
 */
package com.norletor.iqplayer.sharing.connection

import com.norletor.commonplayer.util.kotlin.launchAndLogError
import com.norletor.iqplayer.lesson.domain.DocumentStructureEvent
import com.norletor.iqplayer.lesson.domain.InteractiveLesson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.consumeAsFlow

class LessonAndEditFlow(val lesson: InteractiveLesson) {
    /**
     * Unbounded channel of edits to apply to [lesson].
     */
    val editFlow = Channel<DocumentStructureEvent>(Channel.UNLIMITED)
    /**
     * consumeAsFlow can be collected only once, so launchEdits should be called at most once per
     * instance; failures from the lesson are logged rather than rethrown.
     */
    fun launchEdits(scope: CoroutineScope) {
        scope.launchAndLogError {
            lesson.editDocumentStructure(editFlow.consumeAsFlow())
        }
    }
}
