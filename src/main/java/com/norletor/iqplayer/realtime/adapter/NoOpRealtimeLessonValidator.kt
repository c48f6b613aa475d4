/*
 * A validator whose assertValidOrThrow returns at once and never throws.
 */
package com.norletor.iqplayer.realtime.adapter

object NoOpRealtimeLessonValidator : RealtimeLessonValidator {
    override suspend fun assertValidOrThrow() = Unit
}
