/*
 * Joins one web messaging bus session and keeps it alive. joinSession fetches a session id, logs
 * in when no primary user exists, creates an anonymous session, starts the grant refresh loop in
 * activeScope, then loads members and the permacode. Every bus call goes through withPromiseRetry,
 * which makes three attempts, and a failed last attempt marks the instance unhealthy. Cancelling
 * activeScope releases closeJob to leave the session.
 */
package com.norletor.commonplayer.authwmbsdk

import com.google.firebase.database.DatabaseReference
import com.norletor.commonplayer.developer.onInvoke
import com.norletor.commonplayer.util.kotlin.emitOnStart
import com.norletor.commonplayer.util.kotlin.launchAndLogError
import com.norletor.wmb.messagingbus.WebMessagingBus
import com.norletor.wmb.messagingbus.exceptions.WmbApiException
import com.norletor.wmb.messagingbus.model.UserInfo
import com.norletor.wmb.messagingbus.session.WMBSession
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.math.roundToLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import org.jdeferred.DoneCallback
import org.jdeferred.FailCallback
import org.jdeferred.Promise
import timber.log.Timber

private const val PRODUCT_ID = "slso"

private const val DISCRIMINATOR = "player_embedded"

internal val RESOURCES: Map<String, String> = mapOf()

class WmbSession internal constructor(
        private val fetchSessionId: suspend () -> String,
        internal val webMessagingBus: WebMessagingBus,
        private val timeChanges: Flow<Unit>
) {
    private val activeScope = MainScope()
    private var _session: WMBSession? = null
    // Throws IllegalStateException until joinSession has stored the created session, so every
    // method that reads it must run after a successful join.
    internal val session: WMBSession get() = checkNotNull(_session)
    internal lateinit var sessionId: String

    // Starts true and is only ever set to false, by closeOnError or markUnhealthyOnError; nothing
    // in this class sets it back.
    private var _isHealthy = true
    val isHealthy get() = _isHealthy

    // leaves the session once the active scope has finished
    internal val closeJob = GlobalScope.launchAndLogError(Dispatchers.Main) {
        // MainScope always carries a Job, and this join returns only after activeScope has been
        // cancelled and its children have finished.
        activeScope.coroutineContext[Job]!!.join()
        _session?.let {
            // Leaves only when a session was created; the leave call gets the same retries as any
            // other bus call.
            withPromiseRetry<Void?, WmbApiException?, Void?>("leave", block = {
                it.leave()
            })
        }
    }

    // Internal so the listener can push updates; permacode drops nulls, so a collector waits until
    // a first non-null code arrives.
    internal val _permacode = MutableStateFlow<String?>(null)
    val permacode = _permacode.filterNotNull()

    internal val _members = MutableStateFlow(emptyList<UserInfo>())
    val members: StateFlow<List<UserInfo>> = _members

    internal val listener = WmbSessionListener(this)

    internal suspend fun joinSession() {
        // Any failure below marks the instance unhealthy and cancels activeScope, letting closeJob
        // leave a session already created; the error still reaches the caller.
        closeOnError {
            log("fetching session id")

            sessionId = fetchSessionId()
            log("sessionId = $sessionId")

            if (webMessagingBus.primaryUserInfo == null) {
                withPromiseRetry("login", block = {
                    webMessagingBus.login()
                })
            } else {
                log("already logged in")
            }

            val result = withPromiseRetry("create session", block = {
                createAnonymousSessionPromise()
            })
            _session = result.session
            launchSessionGrantRefreshing(result.grantTTLSeconds)

            _members.value = session.members.toList()
            log("initial members $memberNames")

            // A null or blank fetched permacode, e.g. "", fails takeIf and falls through to a
            // refresh, whose result is stored as it is.
            _permacode.value = withPromiseRetry("fetch permacode", block = {
                session.getPermacode()
            })?.takeIf { it.isNotBlank() } ?: withPromiseRetry("refresh permacode", block = {
                session.refreshPermacode()
            })
        }
    }

    private fun launchSessionGrantRefreshing(grantTTLSeconds: Long) {
        log("launching refresh session grant loop")
        activeScope.launchAndLogError {
            // a time change restarts the loop with an immediate refresh
            timeChanges.map { 0L }.emitOnStart(grantTTLSeconds).collectLatest { ttl ->
                var ttlSec = ttl
                // Each pass waits part of the current lifetime, refreshes, and takes the next
                // lifetime from the refresh result; only cancellation or an error ends the loop.
                while (true) {
                    delaySessionGrantRefresh(ttlSec)

                    // A failure after all retries marks the instance unhealthy and escapes the
                    // collector, so no further refreshes run; this code does not cancel
                    // activeScope.
                    ttlSec = markUnhealthyOnError {
                        withPromiseRetry("refresh session grant", block = {
                            refreshSessionGrantPromise()
                        }).grantTTLSeconds
                    }
                }
            }
        }
    }

    internal suspend fun delaySessionGrantRefresh(grantTTLSeconds: Long) {
        log("session grant ttl is $grantTTLSeconds sec")

        // refresh the session grant at a random point within [67%, 80%) of its ttl
        val refreshInSec = (grantTTLSeconds * (0.67 + 0.13 * Math.random())).roundToLong()
        // For a lifetime of 3600 this is between 2412 and about 2880 seconds; a lifetime of 0
        // gives 0, so the refresh runs at once.
        log("session grant refresh in $refreshInSec sec")
        delay(refreshInSec * 1000)
    }

    internal suspend fun cancelAndJoin() {
        // Cancelling activeScope stops the refresh loop and releases closeJob, which then leaves
        // the session.
        activeScope.coroutineContext[Job]?.cancelAndJoin()
        // The leave gets at most 5000 ms; if it is still running after that, the cancel below
        // stops it.
        withTimeoutOrNull(5000) {
            closeJob.join()
        }
        closeJob.cancelAndJoin()
    }

    suspend fun getFirebaseDiscontinued(): Boolean =
            withPromiseRetry("fetch firebase discontinued", block = {
                webMessagingBus.firebaseDiscontinued
            })

    // The session getter is read inside the retried block, so calling this before a join fails
    // three times and marks the instance unhealthy.
    suspend fun fetchCollaborationSpace(spaceName: String): DatabaseReference =
            withPromiseRetry("fetch space ${spaceName}", block = {
                session.getCollaborationSpace(spaceName)
            })

    suspend fun saveCollaborationSpace(spaceName: String, contentId: String) {
        // usesContentId also fires the content-id error injection hook in addition to the general
        // one.
        withPromiseRetry("save $spaceName to $contentId", usesContentId = true, block = {
            session.saveCollaborationSpace(spaceName, contentId)
        })
    }

    suspend fun restoreCollaborationSpace(spaceName: String, contentId: String) {
        withPromiseRetry("restore $contentId to $spaceName", usesContentId = true, block = {
            session.restoreCollaborationSpace(spaceName, contentId)
        })
    }

    suspend fun saveCollaborationState(spaceName: String, contentId: String, annotationId: String, location: String) {
        withPromiseRetry("save $spaceName to $contentId, $annotationId, $location", usesContentId = true, block = {
            session.saveCollaborationState(spaceName, contentId, annotationId, location)
        })
    }

    suspend fun restoreCollaborationState(spaceName: String, contentId: String, annotationId: String, location: String) {
        withPromiseRetry("restore $spaceName to $contentId, $annotationId, $location", usesContentId = true, block = {
            session.restoreCollaborationState(spaceName, contentId, annotationId, location)
        })
    }

    fun getShardUrl(): String = session.shardUrl

    suspend fun removeMember(userInfo: UserInfo): Void? =
            withPromiseRetry("remove member: ${userInfo.name}", block = {
                session.removeMember(userInfo.id)
            })

    private suspend fun <T> closeOnError(block: suspend () -> T): T {
        return handleOnError(block, onError = {
            log("marking unhealthy and canceling")
            _isHealthy = false
            activeScope.cancel()
        })
    }

    private suspend fun <T> markUnhealthyOnError(block: suspend () -> T): T {
        return handleOnError(block, onError = {
            log("marking unhealthy")
            _isHealthy = false
        })
    }

    // Catches every Throwable, cancellation included, so a cancelled block also runs onError
    // before the same exception is rethrown.
    private suspend fun <T> handleOnError(block: suspend () -> T, onError: () -> Unit): T {
        try {
            return block()
        } catch (t: Throwable) {
            onError()
            throw t
        }
    }

    // two attempts, then a last one that marks the session unhealthy if it fails
    internal suspend fun <D, F, P> withPromiseRetry(blockName: String, usesContentId: Boolean = false, block: suspend () -> Promise<D, F, P>): D {
        (1..2).forEach {
            // Cancellation is rethrown at once and never retried; other errors are logged and the
            // next attempt follows with no pause.
            try {
                return block.awaitBlockAndLog(blockName, usesContentId)
            } catch (t: CancellationException) {
                throw t
            } catch (t: Throwable) {
                Timber.e(t)
            }
        }

        return markUnhealthyOnError {
            block.awaitBlockAndLog(blockName, usesContentId)
        }
    }

    private suspend fun <D, F, P> (suspend () -> Promise<D, F, P>).awaitBlockAndLog(name: String, usesContentId: Boolean): D {
        log("Starting $name")
        WmbErrorInjection.generalErrorInjection.onInvoke(name)
        if (usesContentId) WmbErrorInjection.contentIdErrorInjection.onInvoke(name)

        val p = invoke()

        val result = p.awaitPromise()
        log("Finished $name")
        return result
    }

    // Resumes with the done value; a rejection that is not a Throwable, null included, is wrapped
    // in a RuntimeException built from its string form. Cancelling the caller does not cancel the
    // promise.
    private suspend fun <D, F, P> Promise<D, F, P>.awaitPromise(): D =
            suspendCancellableCoroutine { continuation ->
                then(DoneCallback {
                    continuation.resume(it)
                }, FailCallback {
                    continuation.resumeWithException(it as? Throwable ?: RuntimeException(it?.toString()))
                })
            }

    internal val List<UserInfo>.names get() = map { it.name }

    internal val memberNames get() = members.value.names

    internal fun log(msg: String) {
        // Appending this instance's string form tells log lines from different sessions apart.
        Timber.d("WMB $msg ($this)")
    }
}
