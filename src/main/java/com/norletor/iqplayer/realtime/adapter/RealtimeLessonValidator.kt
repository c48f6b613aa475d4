/*
 * A suspending hook with no result; NoOpRealtimeLessonValidator implements it with an empty body.
 */
package com.norletor.iqplayer.realtime.adapter

interface RealtimeLessonValidator {
    suspend fun assertValidOrThrow()
}
