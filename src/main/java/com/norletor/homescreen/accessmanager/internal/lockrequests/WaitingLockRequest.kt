/*
 * Holds back the lock results after the broadcast until every READY_SOON answer becomes GRANTED
 * through a release notice, or until timeoutInSeconds has passed. Notices that arrive before the
 * results are buffered in releaseLockNotifications and applied once the results are in. Completion
 * cancels the timeout, calls the callback and makes later notices do nothing.
 */
package com.norletor.homescreen.accessmanager.internal.lockrequests

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.norletor.homescreen.accessmanager.RequestLockResponse
import com.norletor.homescreen.accessmanager.internal.InternalRequestLockResponse
import com.norletor.homescreen.accessmanager.internal.containsOrSubPath

internal class WaitingLockRequest(
    context: Context,
    senderId: String,
    senderName: String,
    initialLockState: HashMap<String, InternalRequestLockResponse>,
    private val timeoutInSeconds: Int
) : LockRequest(context, senderId, senderName, initialLockState) {

    private var response: ((Map<String, RequestLockResponse>) -> Unit)? = null
    private var completed = false

    private val broadcastResults = mutableMapOf<String, InternalRequestLockResponse>()
    private val releaseLockNotifications = mutableSetOf<String>()

    private val handler = Handler(Looper.getMainLooper())

    override fun notifyLockReleased(canonicalPath: String) {
        if (completed) return

        // A notice for a path related to a requested key updates that key; if no key matches, for
        // example before any results exist, the path is buffered instead.
        val requestPath = getRequestFilePath(canonicalPath)
        if (requestPath != null) {
            setGrantedIfReadySoon(requestPath)
        } else {
            releaseLockNotifications.add(canonicalPath)
        }

        notifyIfRequestComplete()
    }

    override fun onBroadcastCompleted(
        results: Map<String, InternalRequestLockResponse>,
        response: ((Map<String, RequestLockResponse>) -> Unit)?
    ) {
        this.response = response

        broadcastResults += results

        // Update broadcastResults for any unhandled release lock notifications
        releaseLockNotifications.forEach { setGrantedIfReadySoon(it) }
        releaseLockNotifications.clear()

        // With no READY_SOON entry left, the results go out now; otherwise the delay is
        // timeoutInSeconds * 1000L ms, so 5 gives 5000 ms, and the Long keeps a large value from
        // overflowing Int.
        if (!notifyIfRequestComplete()) {
            // Report the results after the timeout, even if some locks are still READY_SOON
            handler.postDelayed({ notifyRequestComplete() }, timeoutInSeconds * 1000L)
        }
    }

    private fun setGrantedIfReadySoon(canonicalPath: String) {
        if (broadcastResults.containsKey(canonicalPath)) {
            // Only READY_SOON changes to GRANTED; rejected or already granted entries keep their
            // status.
            if (broadcastResults[canonicalPath] == InternalRequestLockResponse.READY_SOON) {
                broadcastResults[canonicalPath] = InternalRequestLockResponse.GRANTED
            }
        }
    }

    private fun notifyIfRequestComplete(): Boolean {
        // response stays null until the broadcast completes, so notices that arrive earlier cannot
        // finish the request.
        if (response != null && !broadcastResults.values.any { it == InternalRequestLockResponse.READY_SOON }) {
            notifyRequestComplete()
            return true
        }

        return false
    }

    private fun notifyRequestComplete() {
        // Cancel the pending timeout notification
        handler.removeCallbacksAndMessages(null)

        response?.invoke(broadcastResults.mapValues { toRequestLockResponse(it.value) })

        completed = true
    }

    private fun getRequestFilePath(releaseFilePath: String): String? {
        var requestPath: String? = null
        // Every key is checked, so when several keys match, the last one in iteration order wins.
        broadcastResults.keys.forEach {
            if (releaseFilePath.containsOrSubPath(it)) {
                requestPath = it
            }
        }
        return requestPath
    }

    override fun cleanup() {
        response = null
        super.cleanup()
    }
}
