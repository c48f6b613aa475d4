/*
 * Coordinates file locks between access managers that exchange broadcasts guarded by
 * PERMISSION_LOCKS. A caller's request is built by the request factory and recorded in the tracker
 * as pending; when its results arrive, the granted paths become owned locks. While registered, the
 * manager answers other managers' requests by editing the shared response map: it grants open
 * paths, rejects paths it is requesting itself, and asks the release callback about paths it owns.
 * Releasing an owned lock notifies each request waiting on it, and every tracker access happens
 * under one monitor.
 */
package com.norletor.homescreen.accessmanager.internal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import com.norletor.homescreen.accessmanager.IAccessManager
import com.norletor.homescreen.accessmanager.RequestLockResponse
import com.norletor.homescreen.accessmanager.RequestReleaseResponse
import io.reactivex.Single
import java.io.File
import java.io.IOException

/**
 * Receivers are registered on construction, so close() must be called to unregister them; id
 * separates this manager's own broadcasts from others', and releaseLockRequest decides whether an
 * owned lock may be handed over.
 */
internal class AccessManager(
    private val context: Context,
    private val id: String,
    private val name: String,
    private val tracker: ILockTracker,
    private val requestFactory: ILockRequestFactory,
    private var releaseLockRequest: ((String) -> RequestReleaseResponse)?
) : IAccessManager {
    private val TAG = "AccessManager"
    /**
     * Taken both by caller threads and by the two receivers, so the tracker is never touched from
     * two threads at once.
     */
    private val lock = Any()

    @Throws(IOException::class)
    override fun isOwnedOrRequestedLock(path: String): Boolean = synchronized(lock) {
        // Canonical resolution makes spellings such as /a/../b and /b reach one tracker entry; it
        // can throw IOException.
        File(path).canonicalPath
            .let(tracker::isOwnedOrRequestedLock)
            .toIsOwnedOrRequested()
    }

    override fun request(
        path: String,
        response: (RequestLockResponse) -> Unit
    ) {
        // Passes on the first value of the result map, which is expected to hold the one path.
        request(listOf(path)) { results -> response(results.values.first()) }
    }

    override fun request(
        paths: List<String>,
        response: (Map<String, RequestLockResponse>) -> Unit
    ) = synchronized(lock) {
        // If the request calls back at once, its callback's synchronized block re-enters this same
        // monitor, which the JVM allows.
        requestFactory.createImmediateLockRequest(paths).also { request ->
            makeRequestForLocks(request, response)
        }
    }

    override fun request(
        path: String,
        timeoutInSeconds: Int,
        response: (RequestLockResponse) -> Unit
    ) = request(listOf(path), timeoutInSeconds) { results -> response(results.values.first()) }

    override fun request(
        paths: List<String>,
        timeoutInSeconds: Int,
        response: (Map<String, RequestLockResponse>) -> Unit
    ) = synchronized(lock) {
        // The created request is returned so callers such as the Single variant can clean it up.
        requestFactory.createWaitingLockRequest(paths, timeoutInSeconds).also { request ->
            makeRequestForLocks(request, response)
        }
    }

    private fun makeRequestForLocks(
        request: ILockRequest,
        response: (Map<String, RequestLockResponse>) -> Unit
    ) {
        // Registering before asking makes the tracker report these paths as REQUESTED, so other
        // managers' requests for them are rejected meanwhile.
        tracker.addLockRequest(request)
        request.requestLocks { results ->
            synchronized(lock) {
                // Only GRANTED paths become owned locks; paths with any other response are dropped
                // with the request entry.
                results.filterValues { it == RequestLockResponse.GRANTED }.forEach { (path) ->
                    tracker.addLock(path)
                }
                tracker.removeLockRequest(request.requestId)
            }
            // Runs outside the inner synchronized block, so the caller's code does not run while
            // that block holds the monitor.
            response(results)
        }
    }

    override fun request(path: String, timeoutInSeconds: Int): Single<RequestLockResponse> {
        // Set inside the subscribe function so doFinally can clean the request up on success,
        // error or disposal.
        var lockRequest: ILockRequest? = null

        return Single.create<RequestLockResponse> { emitter ->
            lockRequest = request(path, timeoutInSeconds) { result -> emitter.onSuccess(result) }
        }.doFinally { lockRequest?.cleanup() }
    }

    override fun release(path: String) {
        synchronized(lock) {
            val p = File(path).canonicalPath
            Log.d(TAG, "$name $id: Release lock $p")
            // removeLock yields the ids of requests waiting for this path; each gets its own
            // released-lock broadcast naming just this path.
            tracker.removeLock(p).forEach {
                context.sendBroadcast(
                    createReleasedLockIntent(
                        id,
                        name,
                        it,
                        setOf(p)
                    ),
                    PERMISSION_LOCKS
                )
            }
        }
    }

    /**
     * Each path takes and frees the monitor in its own call.
     */
    override fun release(paths: List<String>) = paths.forEach(::release)

    override fun close() {
        Log.d(TAG, "$name $id: Close AccessManager.")
        // From here on, owned paths are rejected instead of being offered to the callback.
        releaseLockRequest = null
        context.unregisterReceiver(lockReleasedReceiver)
        context.unregisterReceiver(releaseLockRequestReceiver)
    }

    // Answers lock requests broadcast by other access managers through the ordered result extras.
    private val releaseLockRequestReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            synchronized(lock) {
                val requestReceivedId = intent.getStringExtra(EXTRA_REQUEST_ID)
                val requestReceiverId = intent.getStringExtra(EXTRA_SENDER_ID)
                val requestReceiverName = intent.getStringExtra(EXTRA_SENDER_NAME)
                // This manager's own requests are recognised by sender id and left unanswered.
                if (requestReceiverId != id) {
                    Log.d(
                        TAG,
                        "$name $id $requestReceivedId: " +
                                "Received lock request from: $requestReceiverName $requestReceiverId."
                    )
                    val map = getLockResponseMap(intent)
                    // Read once so every path in this broadcast sees the same callback, even if
                    // close() clears the field meanwhile.
                    val releaseLockRequest = releaseLockRequest
                    // Only values of existing keys are replaced, which is not a structural change
                    // to the HashMap, so assigning while iterating does not throw
                    // ConcurrentModificationException.
                    map.forEach { (path, response) ->
                        when (tracker.isOwnedOrRequestedLock(path)) {
                            LockStatus.OWNED -> {
                                // An earlier receiver already refused this path, so the lock is
                                // kept without asking the callback.
                                if (response != InternalRequestLockResponse.GRANTED) {
                                    Log.d(
                                        TAG,
                                        "$name $id $requestReceivedId: " +
                                                "Ignore lock request from $requestReceiverName $requestReceiverId " +
                                                "for $path. Lock already rejected."
                                    )
                                } else if (releaseLockRequest == null) {
                                    map[path] = InternalRequestLockResponse.REJECTED
                                    Log.d(
                                        TAG,
                                        "$name $id $requestReceivedId: " +
                                                "Reject lock request from $requestReceiverName $requestReceiverId " +
                                                "for $path."
                                    )
                                } else {
                                    // The callback gets the first path getRealLockPath returns, or
                                    // the requested path when that list is empty.
                                    val realPaths = tracker.getRealLockPath(path).ifEmpty { listOf(path) }
                                    map[path] =
                                        releaseLockRequest(realPaths[0]).toInternalRequestLockResponse()
                                    when (map[path]) {
                                        InternalRequestLockResponse.GRANTED -> {
                                            tracker.removeLock(path)
                                            Log.d(
                                                TAG,
                                                "$name $id $requestReceivedId: " +
                                                        "Grant lock request from $requestReceiverName $requestReceiverId " +
                                                        "for $path. Releasing own lock."
                                            )
                                        }
                                        InternalRequestLockResponse.READY_SOON -> {
                                            // The lock stays owned; the request id is recorded
                                            // with the path so the tracker can report it later,
                                            // and nothing is recorded when the intent has no
                                            // request id.
                                            requestReceivedId?.let {
                                                tracker.addReleaseBroadcastWhenOwnedLockReleased(
                                                    path,
                                                    it
                                                )
                                            }
                                            Log.d(
                                                TAG,
                                                "$name $id $requestReceivedId: " +
                                                        "Grant lock request soon from $requestReceiverName $requestReceiverId " +
                                                        "for $path. Releasing own lock soon."
                                            )
                                        }
                                        else -> {
                                            Log.d(
                                                TAG,
                                                "$name $id $requestReceivedId: " +
                                                        "Reject lock request from $requestReceiverName $requestReceiverId " +
                                                        "for $path."
                                            )
                                        }
                                    }
                                }
                            }
                            LockStatus.REQUESTED -> {
                                // This manager is waiting for the same path, so it refuses rather
                                // than let both requests proceed.
                                map[path] = InternalRequestLockResponse.REJECTED
                                Log.d(
                                    TAG,
                                    "$name $id $requestReceivedId: " +
                                            "Reject lock request from $requestReceiverName $requestReceiverId " +
                                            "for $path."
                                )
                            }
                            else -> {
                                map[path] = InternalRequestLockResponse.GRANTED
                                Log.d(
                                    TAG,
                                    "$name $id $requestReceivedId: " +
                                            "Grant lock request from $requestReceiverName $requestReceiverId " +
                                            "for $path."
                                )
                            }
                        }
                    }
                    // The edited map goes back as result extras, reaching the next receiver and
                    // finally the sender.
                    setResultExtras(Bundle().apply {
                        putSerializable(EXTRA_LOCK_PATHS, map)
                    })
                } else {
                    Log.d(TAG, "$name $id $requestReceivedId: Ignoring own lock request.")
                }
            }
        }
    }

    /**
     * Passes each released path with the broadcast's request id to the tracker's pending requests;
     * a broadcast without a request id changes nothing.
     */
    private val lockReleasedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = synchronized(lock) {
            val requestReceivedId = intent.getStringExtra(EXTRA_REQUEST_ID)
            intent.getReleasedLocks().forEach { lockPath ->
                requestReceivedId?.let {
                    tracker.notifyPendingRequestOfReleasedLock(lockPath, it)
                }
            }
        }
    }

    /**
     * Kotlin runs initialisers and init blocks in declaration order, so the receivers above are
     * set by now; placed earlier, this block would see them uninitialised.
     */
    init {
        Log.d(TAG, "$name $id: Initialize AccessManager.")
        // With no handler given, onReceive runs on the main thread, and only senders holding
        // PERMISSION_LOCKS are delivered.
        context.registerReceiver(
            releaseLockRequestReceiver,
            IntentFilter(ACTION_REQUEST_LOCK),
            PERMISSION_LOCKS,
            null
        )
        context.registerReceiver(
            lockReleasedReceiver,
            IntentFilter(ACTION_RELEASED_LOCK),
            PERMISSION_LOCKS,
            null
        )
    }

    /**
     * Any status but OPEN counts as owned or requested.
     */
    private fun LockStatus.toIsOwnedOrRequested() =
        when (this) {
            LockStatus.OPEN -> false
            LockStatus.OWNED -> true
            LockStatus.REQUESTED -> true
        }

    private fun RequestReleaseResponse.toInternalRequestLockResponse(): InternalRequestLockResponse =
        when (this) {
            RequestReleaseResponse.GRANTED -> InternalRequestLockResponse.GRANTED
            RequestReleaseResponse.REJECTED -> InternalRequestLockResponse.REJECTED
            RequestReleaseResponse.READY_SOON -> InternalRequestLockResponse.READY_SOON
        }
}
