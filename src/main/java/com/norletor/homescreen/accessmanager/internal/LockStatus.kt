package com.norletor.homescreen.accessmanager.internal

/**
 * Whether this access manager holds a path, has a request pending for it, or neither.
 */
internal enum class LockStatus {
    OPEN,
    OWNED,
    REQUESTED
}
