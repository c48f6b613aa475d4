/*
 * Builds and reads the intents the access managers exchange: a lock request carrying sender id,
 * sender name, request id and a path-to-response map, and a released-lock notice carrying the
 * freed paths with the id of the request being answered. Receivers read the map from the ordered
 * broadcast's result extras when present, so each sees the answers earlier receivers left.
 */
package com.norletor.homescreen.accessmanager.internal

import android.content.BroadcastReceiver
import android.content.Intent
import java.util.ArrayList
import java.util.HashMap

internal const val ACTION_REQUEST_LOCK = "com.norletor.homescreen.accessmanager.ACTION_REQUEST_LOCK"
internal const val ACTION_RELEASED_LOCK = "com.norletor.homescreen.accessmanager.ACTION_RELEASED_LOCK"
internal const val EXTRA_SENDER_ID = "com.norletor.homescreen.accessmanager.EXTRA_SENDER_ID"
internal const val EXTRA_SENDER_NAME = "com.norletor.homescreen.accessmanager.EXTRA_SENDER_NAME"
internal const val EXTRA_REQUEST_ID = "com.norletor.homescreen.accessmanager.EXTRA_REQUEST_ID"
internal const val EXTRA_LOCK_PATHS = "com.norletor.homescreen.accessmanager.EXTRA_LOCK_PATHS"
internal const val EXTRA_RELEASED_LOCKS = "com.norletor.homescreen.accessmanager.EXTRA_RELEASED_LOCKS"

// Held by the board's apps that share file locks; the lock broadcasts are sent and received only with it.
internal const val PERMISSION_LOCKS = "com.norletor.homescreen.accessmanager.permission.LOCKS"

internal fun createRequestLockIntent(
    senderId: String,
    senderName: String,
    requestId: String,
    initialLockState: HashMap<String, InternalRequestLockResponse>
): Intent =
    Intent(ACTION_REQUEST_LOCK).apply {
        putExtra(EXTRA_SENDER_ID, senderId)
        putExtra(EXTRA_SENDER_NAME, senderName)
        putExtra(EXTRA_REQUEST_ID, requestId)

        // The sender's initial map is what the first receiver starts from; later receivers see the
        // edited copy instead.
        putExtra(EXTRA_LOCK_PATHS, initialLockState)
    }

// Prefers the map left by earlier receivers of the ordered broadcast over the one sent with the intent.
@Suppress("UNCHECKED_CAST")
internal fun BroadcastReceiver.getLockResponseMap(intent: Intent): HashMap<String, InternalRequestLockResponse> {
    // If result extras exist but hold no map, an empty map is returned; the intent's own map is
    // read only when there are no result extras at all.
    return getResultExtras(false)?.let {
        it.getSerializable(
            EXTRA_LOCK_PATHS
        ) as? HashMap<String, InternalRequestLockResponse> ?: hashMapOf()
    } ?: intent.getSerializableExtra(
        EXTRA_LOCK_PATHS
    ) as? HashMap<String, InternalRequestLockResponse> ?: hashMapOf()
}

internal fun createReleasedLockIntent(
    senderId: String,
    senderName: String,
    requestId: String,
    locksReleased: Set<String>
): Intent =
    Intent(ACTION_RELEASED_LOCK).apply {
        putExtra(EXTRA_SENDER_ID, senderId)
        putExtra(EXTRA_SENDER_NAME, senderName)
        putExtra(EXTRA_REQUEST_ID, requestId)

        // Copied into an ArrayList because the string-list extra requires one.
        putStringArrayListExtra(EXTRA_RELEASED_LOCKS, ArrayList(locksReleased))
    }

/**
 * A notice without the extra yields no paths, so nothing is notified.
 */
internal fun Intent.getReleasedLocks(): List<String> =
    getStringArrayListExtra(
        EXTRA_RELEASED_LOCKS
    ) ?: emptyList()
