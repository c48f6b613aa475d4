/*
 * Keeps a per-page connection running for every page id in allPages, building each connection once
 * from the lessons' matching pages and relaunching it when its job is missing. The two maps share
 * page ids as keys: pageConnections holds every connection built, and pageConnectionJobs holds
 * only the running ones, capped at pageConnectionLimit.
 */
package com.norletor.iqplayer.sharing.connection

import com.norletor.commonplayer.util.kotlin.await
import com.norletor.commonplayer.util.kotlin.launchWithStack
import com.norletor.commonplayer.util.kotlin.launchWithStackIn
import com.norletor.iqplayer.lesson.domain.InteractiveLesson
import com.norletor.iqplayer.lesson.domain.InteractivePage
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine

class PageConnectionManager(
    private val lessons: PairList<InteractiveLesson>,
    private val pageConnectionLimit: Int = Int.MAX_VALUE,
    private val openPageId: Flow<UUID?>,
    private val allPages: Flow<Set<UUID>>,
    private val createPageConnection: (PairList<InteractivePage>) -> PageConnection
) : Connection {
    /**
     * Insertion-ordered, so its last matching key is the most recently created connection that is
     * still running.
     */
    private val pageConnections = mutableMapOf<UUID, PageConnection>()
    private val pageConnectionJobs = mutableMapOf<UUID, Job>()

    sealed interface PageConnection : Connection {
        val isInitialized: Flow<Boolean>
    }

    private val finishedPages = MutableStateFlow<Set<UUID>>(setOf())

    override fun CoroutineScope.launchConnection(): Job = launchWithStack {
        combine(openPageId, allPages, finishedPages) { openPageId, allPages, finished ->
            for (page in allPages) {
                if (pageConnectionJobs[page] == null) {
                    resumeConnection(page)
                }
            }
        }.launchWithStackIn(this)
    }

    private fun CoroutineScope.resumeConnection(pageId: UUID) {
        // Example: with a limit of 2 and A then B running, resuming C cancels B's job, leaving A
        // and C.
        while (pageConnectionJobs.size >= pageConnectionLimit) {
            // Cancel the job of the most recently created running page connection until under the limit
            pageConnectionJobs.remove(pageConnections.keys.last { it in pageConnectionJobs })?.cancel()
        }

        val connection = pageConnections.getOrPut(pageId) {
            val connection = createPageConnection(
                lessons.map { lesson ->
                    lesson.getInteractivePage(pageId)
                }.asPairList()
            )
            launchWithStack {
                connection.isInitialized.await { it }
                // Emitting a new set re-runs the combine in launchConnection, which rescans for
                // pages without a job.
                finishedPages.value = finishedPages.value + pageId
            }
            connection
        }

        // A connection relaunched after eviction is reused, so its initialization watcher is not
        // started again.
        pageConnectionJobs[pageId] = connection.run { launchConnection() }
    }
}
