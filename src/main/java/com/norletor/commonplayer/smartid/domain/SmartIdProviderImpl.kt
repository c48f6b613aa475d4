/*
 * Exposes an account id and access tokens through coroutine methods by wrapping an Rx-based
 * client. The account id is fetched once, in a deferred started on the main dispatcher, and every
 * fetchAccountId caller shares that result. Each fetch first suspends until the network reports
 * connected. Token fetches compare the result to a sentinel string and then run the caller's
 * failure callback and, optionally, the sign-back-in prompt. A private extension turns the
 * client's Rx sources into suspending calls.
 */
package com.norletor.commonplayer.smartid.domain

import com.norletor.commonframework.SMARTUserHandle
import com.norletor.commonplayer.developer.onInvoke
import com.norletor.commonplayer.network.NetworkStatus
import com.norletor.commonplayer.smartid.SmartIdErrorInjection
import com.norletor.commonplayer.util.android.ApplicationContext
import com.norletor.commonplayer.util.kotlin.asyncWithStack
import com.norletor.commonplayer.util.kotlin.awaitTrue
import com.norletor.commonplayer.util.smartid.awaitAccessToken
import com.norletor.smartid.client.SmartIdDynamicClient
import io.reactivex.SingleObserver
import io.reactivex.SingleSource
import io.reactivex.disposables.Disposable
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.plus
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import timber.log.Timber

class SmartIdProviderImpl constructor(
    val context: ApplicationContext,
    val client: SmartIdDynamicClient
) : SmartIdProvider {

    /**
     * Computed once, so a failure after all retries stays stored in the deferred and is never
     * fetched again.
     */
    private val asyncAccountId = (GlobalScope + Dispatchers.Main).asyncWithStack {
        withRetry("SmartId: asyncAccountId") {
            NetworkStatus.isNetworkConnected(context).awaitTrue()
            SmartIdErrorInjection.accountIdErrorInjection.onInvoke("asyncAccountId")
            // Client failures are logged and passed on to withRetry, like failures from the
            // network wait or the error injection.
            try {
                client.accountId.await()
            } catch (e : Exception) {
                Timber.e(e, "SmartId: Error getting account id")
                throw e
            }
        }
    }

    /**
     * With skipRetry false, two attempts have their failures logged and swallowed, and a third
     * attempt's failure reaches the caller, so there are three tries in all. With skipRetry true
     * there is one try.
     */
    private suspend fun <T> withRetry(
        blockName: String, skipRetry: Boolean = false, function: suspend () -> T
    ): T {
        if (!skipRetry) {
            repeat(2) {
                try {
                    return runBlockAndLog(blockName, function)
                } catch (e: CancellationException) {
                    // Cancellation is never retried
                    throw e
                } catch (e: Throwable) {
                    Timber.e(e)
                }
            }
        }
        return runBlockAndLog(blockName, function)
    }

    override fun isHealthy(): Boolean {
        // Deferred.isCancelled is also true when the account-id block failed, so a fetch that used
        // up its retries reports unhealthy here.
        return !asyncAccountId.isCancelled
    }

    override suspend fun fetchAccountId(): String {
        // If the shared deferred failed, every caller gets the same stored exception here.
        val result = asyncAccountId.await()
        Timber.d("SmartId: fetchAccountId: $result")
        return result!!
    }

    override suspend fun fetchAccessToken(
        showSignBackIn: Boolean,
        onFailBlock: () -> Unit
    ): String {
        NetworkStatus.isNetworkConnected(context).awaitTrue()
        return awaitAccessToken(client).also {
            // The failure callback runs before the sign-back-in prompt, and the sentinel string is
            // still returned to the caller.
            if (it == "error_occurred") {
                onFailBlock.invoke()
                if (showSignBackIn) {
                    showSignBackIn()
                }
            }
        }
    }

    override suspend fun fetchBoardAccessToken(onFailBlock: () -> Unit): String {
        NetworkStatus.isNetworkConnected(context).awaitTrue()
        return awaitAccessToken(client).also {
            if (it == "error_occurred") {
                onFailBlock.invoke()
            }
        }
    }

    override fun showSignBackIn() {
        // The prompt is skipped for the owner user, and each prompt gets a fresh random request
        // id.
        if (!SMARTUserHandle.isOwnerUser()) {
            val reqId = UUID.randomUUID().toString().lowercase()
            client.showSignBackIn(reqId)
        }
    }

    private suspend fun <T> runBlockAndLog(blockName: String, function: suspend () -> T): T {
        Timber.d("$blockName retry started")
        val returnValue = function()
        Timber.d("$blockName retry finished")
        return returnValue
    }

    /**
     * contRef is cleared after the first success or error, so a later signal cannot resume the
     * continuation twice. If the continuation is no longer active when the subscription arrives,
     * the subscription is disposed at once. Cancelling the coroutine disposes an active
     * subscription.
     */
    private suspend fun <T : Any> SingleSource<T>.await(): T {
        return suspendCancellableCoroutine { cont ->
            var contRef: CancellableContinuation<T>? = cont

            this.subscribe(object : SingleObserver<T> {
                override fun onSubscribe(d: Disposable) {
                    if (contRef?.isActive == true) {
                        contRef?.invokeOnCancellation { d.dispose() }
                    } else {
                        d.dispose()
                        contRef = null
                    }
                }

                override fun onSuccess(t: T) {
                    contRef?.resume(t)
                    contRef = null
                }

                override fun onError(error: Throwable) {
                    contRef?.resumeWithException(error)
                    contRef = null
                }
            })
        }
    }
}
