package com.norletor.homescreen.accessmanager

/**
 * A lock holder's answer when another app asks it to give up a lock.
 */
enum class RequestReleaseResponse {
    GRANTED,
    REJECTED,
    /** The holder releases the lock shortly, and broadcasts when it has. */
    READY_SOON
}
