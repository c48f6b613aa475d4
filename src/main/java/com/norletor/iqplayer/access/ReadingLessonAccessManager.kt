/*
 * Locks lesson paths through the shared access service on the main thread and always refuses to
 * give a held lock up to another requester.
 */
package com.norletor.iqplayer.access

import com.norletor.commonplayer.util.android.ApplicationContext
import com.norletor.homescreen.accessmanager.RequestLockResponse
import com.norletor.homescreen.accessmanager.RequestReleaseResponse
import com.norletor.homescreen.accessmanager.getAccessService
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ReadingLessonAccessManager(context: ApplicationContext) : LessonAccessManager {
    // Release requests from others are always rejected
    private val accessManager = getAccessService(context) { RequestReleaseResponse.REJECTED }

    override suspend fun lockFile(path: String) =
        withContext(Dispatchers.Main.immediate) {
            // Bridges the callback into a suspension; the result is true only for GRANTED, and any
            // other response gives false.
            suspendCoroutine<Boolean> { continuation ->
                accessManager.request(path) { response ->
                    continuation.resume(response == RequestLockResponse.GRANTED)
                }
            }
        }

    override suspend fun release(path: String) {
        withContext(Dispatchers.Main.immediate) {
            // Runs on the same main-thread context as lockFile.
            accessManager.release(path)
        }
    }
}
