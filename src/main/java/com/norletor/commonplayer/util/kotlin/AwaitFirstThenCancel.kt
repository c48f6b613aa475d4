/*
 * Suspends until some flow wins the first-emission race, then cancels the given job if a different
 * flow won.
 */
package com.norletor.commonplayer.util.kotlin

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow

private suspend fun awaitFirstThenCancel(first: CompletableDeferred<Flow<*>>, flow: Flow<*>, job: Job) {
    first.await()
    if (first.getCompleted() != flow) {
        job.cancel()
    }
}
