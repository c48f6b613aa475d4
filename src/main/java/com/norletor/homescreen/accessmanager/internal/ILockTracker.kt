/*
 * Tracks the paths this access manager holds and its pending lock requests by id, reports each
 * path's LockStatus, and passes released locks on to waiting requests.
 */
package com.norletor.homescreen.accessmanager.internal

internal interface ILockTracker {
    fun addLock(canonicalPath: String)

    fun removeLock(canonicalPath: String): List<String>

    fun addLockRequest(request: ILockRequest)

    fun removeLockRequest(requestId: String)

    fun isOwnedOrRequestedLock(canonicalPath: String): LockStatus

    fun addReleaseBroadcastWhenOwnedLockReleased(requestPath: String, requestId: String)

    fun notifyPendingRequestOfReleasedLock(canonicalPath: String, requestId: String)

    fun getRealLockPath(requestPath: String): List<String>
}
