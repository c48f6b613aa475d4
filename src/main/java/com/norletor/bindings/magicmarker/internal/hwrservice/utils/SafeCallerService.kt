/*
 * Runs a listener's work in a coroutine and ties that work to the remote binder. The job is
 * cancelled when the listener's process dies or when cancel is called on the returned handler.
 */
package com.norletor.bindings.magicmarker.internal.hwrservice.utils

import android.os.IBinder
import android.util.Log
import com.norletor.commonframework.handwritingrecognition.service.IHWRListenerHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private const val TAG = "LocalHWRService"

fun runSafeListener(
  scope: CoroutineScope,
  listener: IBinder,
  block: suspend () -> Unit,
): IHWRListenerHandler {
  val job = scope.launch {
    try {
      block()
    } catch (e: Exception) {
      Log.e(TAG, "Exception on listener")
      e.message?.let { Log.e(TAG, it) }
    }
  }

  val deathRecipient = IBinder.DeathRecipient {
    job.cancel()
  }

  listener.linkToDeath(deathRecipient, 0)

  return object : IHWRListenerHandler.Stub() {
    override fun cancel() {
      job.cancel()

      // Unlinking removes the death callback once the caller has cancelled.
      listener.unlinkToDeath(deathRecipient, 0)
    }

  }
}
