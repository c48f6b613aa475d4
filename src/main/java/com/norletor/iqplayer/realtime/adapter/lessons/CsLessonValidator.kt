/*
 * Validates a lesson in two steps: if a transaction id is given, it polls the content service
 * until processing finishes, fails or times out, then it fetches the resource metadata and
 * requires a lesson persist doc. Each failure becomes its own exception type.
 */
package com.norletor.iqplayer.realtime.adapter.lessons

import com.norletor.iqplayer.document.domain.CorruptDocumentException
import com.norletor.iqplayer.realtime.adapter.RealtimeLessonValidator
import com.norletor.iqplayer.realtime.adapter.resources.RealtimeLessonValidationContentServicesProvider
import com.norletor.iqplayer.realtime.domain.LessonLppNotFoundException
import com.norletor.iqplayer.realtime.domain.LessonProcessingTimeoutException
import com.norletor.iqplayer.realtime.domain.LessonResourceNotFoundException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withTimeoutOrNull

internal class CsLessonValidator(
    private val resourceId: String,
    private val transactionId: String?,
    private val csProvider: RealtimeLessonValidationContentServicesProvider
) : RealtimeLessonValidator {

    override suspend fun assertValidOrThrow() {
        // Metadata is fetched only after polling returns, because a failed status or a timeout
        // throws first.
        waitUntilProcessingCompleteOrTimeout(transactionId)
        assertLessonIsAvailableOrThrow(resourceId)
    }

    private suspend fun waitUntilProcessingCompleteOrTimeout(transactionId: String?) {
        // A null transaction id skips polling and goes straight to the metadata check.
        if (transactionId == null) return
        // Poll the transaction status every 2 s until it is processed or failed; give up after 30 s.
        withTimeoutOrNull(30000L) {
            while (isActive) {
                // Returning Unit makes the block's result non-null, so only a real timeout reaches
                // the elvis throw. Any status not listed keeps polling.
                when (csProvider.getTransactionStatus(transactionId)) {
                    "processed" -> return@withTimeoutOrNull
                    "processed_but_child_failed", "failed", "child_failed" -> throw CorruptDocumentException()
                    else -> delay(2000L)
                }
            }
        } ?: throw LessonProcessingTimeoutException()
    }

    private suspend fun assertLessonIsAvailableOrThrow(csId: String) {
        // Any failure fetching metadata, other than cancellation, becomes
        // LessonResourceNotFoundException, keeping the original as cause.
        val metadata = try {
            csProvider.getResourceMetadata(csId)
        } catch (e: CancellationException) {
            // Rethrown so that coroutine cancellation is not turned into a not-found error.
            throw e
        } catch (e: Exception) {
            throw LessonResourceNotFoundException(e)
        }
        if (metadata.lessonPersistDoc == null) {
            throw LessonLppNotFoundException()
        }
    }
}
