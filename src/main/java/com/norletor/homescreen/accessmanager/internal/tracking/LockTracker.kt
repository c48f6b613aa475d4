package com.norletor.homescreen.accessmanager.internal.tracking

import com.norletor.homescreen.accessmanager.internal.ILockRequest
import com.norletor.homescreen.accessmanager.internal.ILockTracker
import com.norletor.homescreen.accessmanager.internal.LockStatus
import com.norletor.homescreen.accessmanager.internal.containsOrSubPath

/**
 * Paths in ownedLocks and in the keys of the maps below are canonical paths. Each key of
 * folderAndLockedFilePathMapping is a sub path, and its value is the owned lock that covers it.
 */
internal class LockTracker : ILockTracker {
    private val ownedLocks = mutableSetOf<String>()
    private val lockRequests = mutableMapOf<String, ILockRequest>()
    private val requestIdsNeedingReleaseBroadcastFromLockPath = mutableMapOf<String, List<String>>()
    private val folderAndLockedFilePathMapping = mutableMapOf<String, String>()

    // Adds the path to the set of owned locks
    override fun addLock(canonicalPath: String) {
        ownedLocks.add(canonicalPath)
    }

    // Removes an acquired owned lock.
    // Each sub path mapped onto this lock has its mapping removed and its pending request IDs added.
    // Returns the request IDs that need a release broadcast for the path, or an empty list.
    override fun removeLock(canonicalPath: String): List<String> {
        ownedLocks.remove(canonicalPath)
        val releaseIds = requestIdsNeedingReleaseBroadcastFromLockPath.remove(canonicalPath).orEmpty().toMutableList()
        if (folderAndLockedFilePathMapping.isNotEmpty()) {
            // Every sub path mapped onto this lock is unmapped, and the IDs stored under it are
            // added to those stored under the lock path.
            val matchingMap = folderAndLockedFilePathMapping.filter { it.value == canonicalPath }
            for (mappedPath in matchingMap.keys) {
                folderAndLockedFilePathMapping.remove(mappedPath)
                requestIdsNeedingReleaseBroadcastFromLockPath.remove(mappedPath)?.let { releaseIds.addAll(it) }
            }
        }
        // The entries are removed, so a second call for the same path returns an empty list.
        return releaseIds
    }

    // Adds the ILockRequest to the requests map
    override fun addLockRequest(request: ILockRequest) {
        // A request with an existing requestId replaces the earlier one.
        lockRequests[request.requestId] = request
    }

    override fun removeLockRequest(requestId: String) {
        lockRequests.remove(requestId)
    }

    // Determines OWNED, REQUESTED or OPEN by checking the owned locks first and then the pending requests
    override fun isOwnedOrRequestedLock(canonicalPath: String): LockStatus {
        // Any owned lock that covers the path through containsOrSubPath makes it OWNED, ahead of
        // any pending request.
        val inner = ownedLocks.any {
            it.containsOrSubPath(canonicalPath)
        }

        return when {
            inner -> LockStatus.OWNED
            lockRequests.values.any { it.isRequestedLock(canonicalPath) } -> LockStatus.REQUESTED
            else -> LockStatus.OPEN
        }
    }

    // Adds a requestId to requestIdsNeedingReleaseBroadcastFromLockPath if requestPath is an owned lock
    // or a sub path of one. For a sub path, the owning lock path is remembered in folderAndLockedFilePathMapping.
    override fun addReleaseBroadcastWhenOwnedLockReleased(requestPath: String, requestId: String) {
        if (ownedLocks.none { it.containsOrSubPath(requestPath) }) return // If requestPath is not a lock or subPath of a lock return early
        if (!ownedLocks.contains(requestPath)) { // If requestPath not an exact match in ownedLock, means it is a sub directory of an existing lock
            // first() cannot throw because the check above guarantees at least one covering lock.
            // When several locks cover the path, the first in insertion order is recorded.
            val currentLockedPath = getRealLockPath(requestPath).first()
            folderAndLockedFilePathMapping[requestPath] = currentLockedPath
        }
        val existingList = requestIdsNeedingReleaseBroadcastFromLockPath[requestPath] ?: emptyList()
        // IDs are appended and duplicates are kept, so registering "a" and then "b" stores ["a",
        // "b"].
        val updatedList = existingList + requestId
        requestIdsNeedingReleaseBroadcastFromLockPath[requestPath] = updatedList
    }

    // Notifies a pending ILockRequest of a release
    override fun notifyPendingRequestOfReleasedLock(canonicalPath: String, requestId: String) {
        val request = lockRequests[requestId]
        // An unknown requestId is ignored.
        request?.notifyLockReleased(canonicalPath)
    }

    override fun getRealLockPath(requestPath: String): List<String> {
        // Returns an empty list when no owned lock covers the path.
        return ownedLocks.filter {
            it.containsOrSubPath(requestPath)
        }
    }
}
