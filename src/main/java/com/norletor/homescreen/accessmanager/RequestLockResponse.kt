package com.norletor.homescreen.accessmanager

/**
 * The answer to a lock request for one path.
 */
enum class RequestLockResponse {
    GRANTED,
    REJECTED,
    /** The path is already locked by this access manager. */
    REJECTED_OWNED,
    /** This access manager already has a pending request for the path. */
    REJECTED_PENDING
}
