/*
 * One lock request with an id: requestLocks reports one response per path, and released paths are
 * passed back in.
 */
package com.norletor.homescreen.accessmanager.internal

import com.norletor.homescreen.accessmanager.RequestLockResponse

interface ILockRequest {
    val requestId: String

    fun isRequestedLock(canonicalPath: String): Boolean

    fun requestLocks(response: (Map<String, RequestLockResponse>) -> Unit)

    fun notifyLockReleased(canonicalPath: String)

    fun cleanup()
}
