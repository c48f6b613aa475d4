/*
 * Calling the instance suspends until the wrapped deferred yields a LessonDocument.
 */
package com.norletor.iqplayer.document.domain

import kotlinx.coroutines.Deferred

internal class FetchErrorAwaitDeferred(
    private val receiver: Deferred<LessonDocument>
) {

    suspend operator fun invoke(): LessonDocument = receiver.await()
}
