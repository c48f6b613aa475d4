package com.norletor.iqplayer.sharing.connection

import com.norletor.commonplayer.util.kotlin.launchAndLogError
import com.norletor.commonplayer.util.kotlin.launchWithStackIn
import com.norletor.iqplayer.lesson.domain.InteractiveLesson
import com.norletor.iqplayer.lesson.domain.InteractivePage
import com.norletor.iqplayer.lesson.domain.PageContentEventType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.onEach

internal class PageContentConnection(private val lessons: PairList<InteractiveLesson>, private val pages: PairList<InteractivePage>) : PageConnectionManager.PageConnection {
    override val isInitialized = MutableStateFlow(false)
    /**
     * Endpoint i pairs page i with the lesson at the opposite position of the pair. Each launch
     * gets new ones, since a launch's queues close when it ends and their flows are collected once.
     */
    private fun newEndpoints() = pages.zip(lessons.reversed()) { page, lesson -> PageContentEndpoint(page, lesson) }
    override fun CoroutineScope.launchConnection(): Job = newEndpoints().let { endpoints -> launchConnectionBothWays { src, dst ->
        launchAndLogError {
            pages[src].pageContentEvents.onEach {
                // A snapshot event marks the page as initialized
                if (it.type == PageContentEventType.SNAPSHOT) {
                    isInitialized.value = true
                }
                // trySend never suspends, so a failed send, such as after the queues close, drops
                // the event.
                endpoints[dst].editQueue.trySend(it)
            }.launchWithStackIn(this@launchAndLogError)
            endpoints[src].launchEdits(this)
        }.also {
            // When either direction ends, every endpoint's queue of this launch is closed.
            it.invokeOnCompletion {
                endpoints.forEach { endpoint ->
                    endpoint.editQueue.close()
                }
            }
        }
    } }
}
