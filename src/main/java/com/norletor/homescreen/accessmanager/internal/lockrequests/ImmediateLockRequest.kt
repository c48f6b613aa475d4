/*
 * Reports lock results as soon as the broadcast result arrives, mapping each status through
 * toRequestLockResponse, so a READY_SOON answer comes back as REJECTED.
 */
package com.norletor.homescreen.accessmanager.internal.lockrequests

import android.content.Context
import com.norletor.homescreen.accessmanager.RequestLockResponse
import com.norletor.homescreen.accessmanager.internal.InternalRequestLockResponse

internal class ImmediateLockRequest(
    context: Context,
    senderId: String,
    senderName: String,
    initialLockState: HashMap<String, InternalRequestLockResponse>
) : LockRequest(context, senderId, senderName, initialLockState) {

    override fun onBroadcastCompleted(
        results: Map<String, InternalRequestLockResponse>,
        response: ((Map<String, RequestLockResponse>) -> Unit)?
    ) {
        response?.invoke(results.mapValues { toRequestLockResponse(it.value) })
    }

    /**
     * Release notices are ignored because no state here waits on them.
     */
    override fun notifyLockReleased(canonicalPath: String) {
        // Do nothing
    }
}
