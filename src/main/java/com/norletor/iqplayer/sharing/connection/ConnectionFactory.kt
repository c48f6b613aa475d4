/*
 * Builds the connection that ties a local lesson to its shared counterpart. It waits for the
 * shared lesson and pairs the two in a PairList, with local at index 0 and shared at index 1. It
 * then launches four sub-connections on that pair: open page id, error, document structure, and a
 * page manager that creates one PageContentConnection per page pair. If the shared lesson fails,
 * nothing is launched.
 */
package com.norletor.iqplayer.sharing.connection

import com.norletor.commonplayer.util.kotlin.launchWithStack
import com.norletor.iqplayer.lesson.domain.InteractiveLesson
import com.norletor.iqplayer.lesson.domain.InteractivePage
import com.norletor.iqplayer.lesson.domain.LocalInteractiveLesson
import com.norletor.iqplayer.lesson.domain.echoFiltered
import com.norletor.iqplayer.lesson.domain.snapshots
import com.norletor.iqplayer.lesson.domain.unsourced
import com.norletor.iqplayer.sharing.domain.SharedInteractiveLesson
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.map
import timber.log.Timber

fun createLessonConnection(
    localLesson: LocalInteractiveLesson,
    sharedLesson: Deferred<SharedInteractiveLesson>,
    isCloudLesson: Boolean,
    pageConnectionLimit: Int = Int.MAX_VALUE
): Connection = Connection {
    launchWithStack {
        val lesson: InteractiveLesson = localLesson.echoFiltered("sharing")
        // A failed shared lesson is reported and leaves the lesson unconnected
        val sharedInteractiveLesson = try {
            sharedLesson.await()
        } catch (cancellation: CancellationException) {
            // Rethrown so that cancelling the scope is not reported as a lesson failure.
            throw cancellation
        } catch (error: Exception) {
            // Cloud lessons show the failure on the lesson itself, while other lessons only log
            // it.
            if (isCloudLesson) lesson.setError(error)
            else Timber.e(error)
            null
        } ?: return@launchWithStack

        val lessons = PairList(listOf<InteractiveLesson>(lesson, sharedInteractiveLesson))
        // The page manager takes its initial open page id from this connection, so this connection
        // must be created first.
        val openPageIdConnection = OpenPageIdConnection(lessons)
        val errorConnection = ErrorConnection(lessons)
        val documentStructureConnection = DocumentStructureConnection(lessons)
        val pageConnectionManager = PageConnectionManager(
            lessons,
            pageConnectionLimit,
            openPageIdConnection.getOpenPageId(),
            localLesson.unsourced().snapshots.map { snapshot ->
                snapshot.pages.map { it.pageId }.toSet()
            }
        ) { createPageConnection(lessons, it) }

        listOf<Connection>(
            openPageIdConnection,
            errorConnection,
            documentStructureConnection,
            pageConnectionManager
        ).forEach { with(it) { launchConnection() } }
    }
}

fun createPageConnection(
    lessons: PairList<InteractiveLesson>,
    pages: PairList<InteractivePage>
): PageConnectionManager.PageConnection {
    return PageContentConnection(lessons, pages)
}
