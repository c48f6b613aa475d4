package com.norletor.homescreen.accessmanager.internal

/**
 * A path's answer as it travels in the lock request broadcast; READY_SOON stays pending until the
 * holder broadcasts the release.
 */
internal enum class InternalRequestLockResponse {
    GRANTED,
    REJECTED,
    REJECTED_OWNED,
    REJECTED_PENDING,
    READY_SOON
}
