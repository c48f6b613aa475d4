/*
 * Exposes the account id and access tokens from a SmartIdDynamicClient as suspend calls. The
 * account id is requested once, eagerly, by a deferred started at construction on the main
 * dispatcher. fetchAccountId awaits that shared result, and isHealthy reports whether it was
 * cancelled or failed. Token fetches first suspend until the network is reported connected. They
 * then treat the string "error_occurred" as failure and run the caller's callback.
 */
package com.norletor.commonplayer.smartid

import com.norletor.commonframework.SMARTUserHandle
import com.norletor.commonplayer.developer.onInvoke
import com.norletor.commonplayer.network.NetworkStatus
import com.norletor.commonplayer.smartid.domain.SmartIdProvider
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

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.plus
import kotlinx.coroutines.suspendCancellableCoroutine

import timber.log.Timber

internal class SmartIdProviderImpl(
        private val context: ApplicationContext,
        private val client: SmartIdDynamicClient
) : SmartIdProvider {

    /**
     * Started as soon as the provider is built and never restarted, so a failure after all retries
     * leaves it permanently failed for every caller.
     */
    @OptIn(DelicateCoroutinesApi::class)
    private val asyncAccountId: Deferred<String> =
            (GlobalScope + Dispatchers.Main).asyncWithStack {
                withRetry("asyncAccountId") {
                    NetworkStatus.isNetworkConnected(context).awaitTrue()
                    SmartIdErrorInjection.accountIdErrorInjection.onInvoke("asyncAccountId")
                    client.accountId.await()
                }
            }

    /**
     * With maxRetry 2, a block that keeps throwing runs three times: the first two failures are
     * logged and swallowed, and the third propagates. With skipRetry the block runs once.
     * Cancellation is rethrown at once, so a cancelled caller is not retried.
     */
    private suspend fun <T> withRetry(
            blockName: String,
            skipRetry: Boolean = false,
            block: suspend () -> T
    ): T {
        val maxRetry = 2
        if (skipRetry) return runBlockAndLog(blockName, block)
        for (retry in 0 until maxRetry) {
            try {
                return runBlockAndLog(blockName, block)
            } catch (e: CancellationException) {
                throw e
            } catch (th: Throwable) {
                Timber.e(th)
            }
        }
        return runBlockAndLog(blockName, block)
    }

    /**
     * Job.isCancelled is also true after failure, so this turns false once all three account id
     * attempts have thrown.
     */
    override fun isHealthy(): Boolean = !asyncAccountId.isCancelled

    override suspend fun fetchAccountId(): String = asyncAccountId.await()

    override suspend fun fetchAccessToken(
            showSignBackIn: Boolean,
            onFailBlock: () -> Unit
    ): String {
        NetworkStatus.isNetworkConnected(context).awaitTrue()
        val accessToken = awaitAccessToken(client)
        // A failure comes back as this exact string rather than as an exception, and it is still
        // returned to the caller after the callbacks run.
        val error = "error_occurred"

        // check if is there an error to onFailBlock
        if (accessToken == error) {
            onFailBlock.invoke()
            // The sign-back-in prompt follows onFailBlock, and only when the caller asks for it.
            if (showSignBackIn) {
                showSignBackIn()
            }
        }

        return accessToken
    }

    override suspend fun fetchBoardAccessToken(onFailBlock: () -> Unit): String {
        NetworkStatus.isNetworkConnected(context).awaitTrue()
        val accessToken = awaitAccessToken(client)
        val error = "error_occurred"

        // check if is there an error to onFailBlock
        if (accessToken == error) {
            onFailBlock.invoke()
        }

        return accessToken
    }

    override fun showSignBackIn() {
        // Only non-owner users get the prompt, and each call passes a new lowercase random UUID.
        val isExtension = !SMARTUserHandle.isOwnerUser()
        if (isExtension) {
            client.showSignBackIn(UUID.randomUUID().toString().lowercase())
        }
    }

    /**
     * Because an exception skips the second log line, a missing "Finished" entry marks a block
     * that threw.
     */
    private suspend inline fun <T> runBlockAndLog(blockName: String, block: suspend () -> T): T {
        Timber.d("Starting $blockName")
        val result = block()
        Timber.d("Finished $blockName")
        return result
    }

    /**
     * Subscribes once and resumes with the single's value or error, and cancelling the coroutine
     * disposes the subscription.
     */
    private suspend fun <T : Any> SingleSource<T>.await(): T = suspendCancellableCoroutine { cont ->
        // Cleared once the single has finished so the continuation is resumed at most once
        var contRef: CancellableContinuation<T>? = cont
        subscribe(object : SingleObserver<T> {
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
