/*
 * Builds immediate or waiting lock requests for a list of paths and seeds each request with a
 * status from the tracker. Paths are made canonical and deduplicated, then each LockStatus is
 * mapped: OPEN becomes GRANTED, REQUESTED becomes REJECTED_PENDING and OWNED becomes
 * REJECTED_OWNED. This seeded map is what the request later broadcasts.
 */
package com.norletor.homescreen.accessmanager.internal.lockrequests

import android.content.Context
import com.norletor.homescreen.accessmanager.internal.ILockRequest
import com.norletor.homescreen.accessmanager.internal.ILockRequestFactory
import com.norletor.homescreen.accessmanager.internal.ILockTracker
import com.norletor.homescreen.accessmanager.internal.InternalRequestLockResponse
import com.norletor.homescreen.accessmanager.internal.LockStatus
import java.io.File

internal class LockRequestFactory(
    private val context: Context,
    private val senderId: String,
    private val senderName: String,
    private val tracker: ILockTracker
) : ILockRequestFactory {

    override fun createImmediateLockRequest(paths: List<String>): ILockRequest {
        return ImmediateLockRequest(context, senderId, senderName, generateInitialLockState(paths))
    }

    override fun createWaitingLockRequest(paths: List<String>, timeoutInSeconds: Int): ILockRequest {
        return WaitingLockRequest(context, senderId, senderName, generateInitialLockState(paths), timeoutInSeconds)
    }

    private fun generateInitialLockState(paths: List<String>): HashMap<String, InternalRequestLockResponse> {
        val lockState = HashMap<String, InternalRequestLockResponse>()

        // canonicalPath resolves "." and ".." and symbolic links, so "a/../b" and "b" share one
        // key, and it can throw IOException.
        val canonicalPaths = paths.map { File(it).canonicalPath }

        // Duplicates collapse here, and an empty list gives an empty map.
        canonicalPaths.toSet().forEach {
            val status = tracker.isOwnedOrRequestedLock(it)
            lockState.put(it, status.toInternalRequestLockResponse())
        }

        return lockState
    }

    private fun LockStatus.toInternalRequestLockResponse(): InternalRequestLockResponse {
        return when (this) {
            LockStatus.OPEN -> InternalRequestLockResponse.GRANTED
            LockStatus.REQUESTED -> InternalRequestLockResponse.REJECTED_PENDING
            LockStatus.OWNED -> InternalRequestLockResponse.REJECTED_OWNED
        }
    }
}
