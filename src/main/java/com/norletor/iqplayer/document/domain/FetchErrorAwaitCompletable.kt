/*
 * Wraps a completable deferred so that calling the instance suspends until a source-marked error
 * is completed into it.
 */
package com.norletor.iqplayer.document.domain

import com.norletor.iqplayer.lesson.domain.SourceMarked
import kotlinx.coroutines.CompletableDeferred

internal class FetchErrorAwaitCompletable(
    private val receiver: CompletableDeferred<SourceMarked<Throwable>>
) {

    suspend operator fun invoke(): SourceMarked<Throwable> = receiver.await()
}
