/*
 * Sends one ordered broadcast that asks for locks on a set of canonical paths and passes the
 * answers to a subclass. requestLocks builds the intent from the sender fields, requestId and the
 * seeded lock state. The final LockBroadcastReceiver reads the response map and hands it, with the
 * caller's callback, to onBroadcastCompleted.
 */
package com.norletor.homescreen.accessmanager.internal.lockrequests

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.norletor.homescreen.accessmanager.RequestLockResponse
import com.norletor.homescreen.accessmanager.internal.ILockRequest
import com.norletor.homescreen.accessmanager.internal.InternalRequestLockResponse
import com.norletor.homescreen.accessmanager.internal.PERMISSION_LOCKS
import com.norletor.homescreen.accessmanager.internal.containsOrSubPath
import com.norletor.homescreen.accessmanager.internal.createRequestLockIntent
import com.norletor.homescreen.accessmanager.internal.getLockResponseMap
import java.util.UUID

internal abstract class LockRequest(
    private val context: Context,
    private val senderId: String,
    private val senderName: String,
    private val initialLockState: HashMap<String, InternalRequestLockResponse>
) : ILockRequest {

    private val TAG = "LockRequester"

    override val requestId: String = UUID.randomUUID().toString()

    private var receiver: LockBroadcastReceiver? = null
    private var requested = false

    override fun isRequestedLock(canonicalPath: String): Boolean {
        // True when containsOrSubPath holds for any requested path against canonicalPath, not only
        // on an exact match.
        return initialLockState.keys.any { it.containsOrSubPath(canonicalPath) }
    }

    override fun requestLocks(response: (Map<String, RequestLockResponse>) -> Unit) {
        // Each instance sends at most one broadcast, and requested is never reset, so a second
        // call throws even after completion or cleanup.
        if (requested) {
            throw IllegalStateException("Request already in progress.")
        }
        requested = true

        val intent = createRequestLockIntent(senderId, senderName, requestId, initialLockState)
        receiver = LockBroadcastReceiver(response)

        // The receiver gets the result after the other receivers of the ordered broadcast, only
        // holders of PERMISSION_LOCKS receive it, and the null scheduler runs onReceive on the
        // main thread.
        context.sendOrderedBroadcast(intent, PERMISSION_LOCKS, receiver, null, 0, null, null)
    }

    protected abstract fun onBroadcastCompleted(
        results: Map<String, InternalRequestLockResponse>,
        response: ((Map<String, RequestLockResponse>) -> Unit)?
    )

    protected fun toRequestLockResponse(status: InternalRequestLockResponse): RequestLockResponse {
        return when (status) {
            InternalRequestLockResponse.GRANTED -> RequestLockResponse.GRANTED
            InternalRequestLockResponse.REJECTED -> RequestLockResponse.REJECTED
            InternalRequestLockResponse.REJECTED_OWNED -> RequestLockResponse.REJECTED_OWNED
            InternalRequestLockResponse.REJECTED_PENDING -> RequestLockResponse.REJECTED_PENDING
            // READY_SOON has no public counterpart and is reported as REJECTED; WaitingLockRequest
            // turns it into GRANTED before this mapping when a release arrives.
            InternalRequestLockResponse.READY_SOON -> RequestLockResponse.REJECTED
        }
    }

    inner class LockBroadcastReceiver(
        var response: ((Map<String, RequestLockResponse>) -> Unit)?
    ) : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val results = getLockResponseMap(intent)

            onBroadcastCompleted(results, response)
        }

        /**
         * A late onReceive still calls onBroadcastCompleted, but with a null callback.
         */
        fun cleanup() {
            response = null
        }
    }

    override fun cleanup() {
        receiver?.cleanup()
        receiver = null
    }
}
