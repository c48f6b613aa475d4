/*
 * Watches the local lesson's open lab id and, for each non-null id, creates a remote lab lesson,
 * pairs the local and remote lessons and pages, and passes both pairs to the injected factory to
 * start a page connection. Because collection uses collectLatest, a new id cancels the work and
 * connection started for the previous one.
 */
package com.norletor.iqplayer.sharing.domain

import com.norletor.commonplayer.util.kotlin.launchAndLogError
import com.norletor.iqplayer.lesson.domain.InteractiveLesson
import com.norletor.iqplayer.lesson.domain.InteractivePage
import com.norletor.iqplayer.lesson.domain.SourceMarkedInteractiveLesson
import com.norletor.iqplayer.lesson.domain.echoFiltered
import com.norletor.iqplayer.lesson.domain.unsourced
import com.norletor.iqplayer.sharing.connection.PageConnectionManager
import com.norletor.iqplayer.sharing.connection.PairList
import com.norletor.iqplayer.sharing.connection.pairListOf
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

class LabLessonSharer(
    scope: CoroutineScope,
    private val localLesson: SourceMarkedInteractiveLesson,
    private val labLessonCreator: (CoroutineScope, UUID) -> Deferred<SharedInteractiveLesson>,
    private val createPageConnection: (
        lessonPairList: PairList<InteractiveLesson>,
        pagePairList: PairList<InteractivePage>,
    ) -> PageConnectionManager.PageConnection,
) {

    init {
        scope.launchAndLogError {
            // A null id ends this round early, so once the previous round is cancelled no
            // connection runs.
            localLesson.openLabLessonId.collectLatest { labId ->
                labId ?: return@collectLatest

                // Scopes remote lesson creation and the connection to this id, so cancelling the
                // round tears them down together.
                coroutineScope {

                    val remoteLesson = labLessonCreator(this, labId).await()
                    // Suspends until the remote lesson reports a non-null open page id.
                    val remotePageId = remoteLesson.openPageIds.filterNotNull().first()

                    val pagePairList = pairListOf(
                        localLesson.echoFiltered("lab_share").getInteractivePage(labId),
                        remoteLesson.getInteractivePage(remotePageId),
                    )

                    val lessonPairList = pairListOf(localLesson.unsourced(), remoteLesson)
                    val connection = createPageConnection(lessonPairList, pagePairList)

                    with(connection) { launchConnection() }
                }
            }
        }
    }
}
