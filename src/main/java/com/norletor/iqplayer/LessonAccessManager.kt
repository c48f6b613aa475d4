/*
 * Connects lesson-file locking to an IAccessManager service. lockFile suspends until the service
 * answers a lock request and returns true only for GRANTED, while release hands the path back.
 * When the service asks this app to give up a file, the answer depends on isStarted: after onStart
 * and before onStop it is REJECTED; otherwise the lesson is closed and READY_SOON returned.
 */
package com.norletor.iqplayer

import android.content.Context

import com.norletor.homescreen.accessmanager.IAccessManager
import com.norletor.homescreen.accessmanager.RequestLockResponse
import com.norletor.homescreen.accessmanager.RequestReleaseResponse
import com.norletor.homescreen.accessmanager.getAccessService

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class LessonAccessManager(
  val context: Context
) {
  var isStarted: AtomicBoolean = AtomicBoolean()

  val accessManager: IAccessManager = getAccessService(context) { _ ->
    val willRelease = !isStarted.get()
    // The lesson is closed before READY_SOON is sent back.
    if (willRelease) {
      App.lessonProcess.lessonTracker.closeLesson()
    }
    if (willRelease) RequestReleaseResponse.READY_SOON else RequestReleaseResponse.REJECTED
  }

  fun onStart() { isStarted.set(true) }
  fun onStop() { isStarted.set(false) }

  // Main
  suspend fun lockFile(path: String): Boolean = withContext(Dispatchers.Main.immediate) {
    // suspendCoroutine ignores cancellation, so a cancelled caller still waits until the service
    // invokes the callback.
    suspendCoroutine { suspendCancellableCoroutine ->
      val requestLockCallback: (RequestLockResponse) -> Unit = { result ->
        suspendCancellableCoroutine.resume(result == RequestLockResponse.GRANTED)
      }
      accessManager.request(path, requestLockCallback)
    }
  }

  // Main
  suspend fun release(path: String): Unit = withContext(Dispatchers.Main.immediate) {
    accessManager.release(path)
  }
}
