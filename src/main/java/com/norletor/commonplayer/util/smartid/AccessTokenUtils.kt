package com.norletor.commonplayer.util.smartid

import com.norletor.commonplayer.util.exceptions.isHttpUnauthorized
import com.norletor.smartid.client.SmartIdDynamicClient
import io.reactivex.Single
import kotlinx.coroutines.rx2.await
import timber.log.Timber

/**
 * Returned in place of a real token, so callers must compare against it.
 */
const val ERROR_TOKEN = "error_occurred"

/**
 * Wait for an access token to be returned by the [tokenSource] of a [SmartIdDynamicClient].
 *
 *
 * If the access token is returned successfully, that token is returned. If 401 is returned
 * at any point (including when retrying on the first 401) an error is returned.
 *
 */
suspend fun awaitAccessToken(smartIdDynamicClient: SmartIdDynamicClient): String {
    // Set from doOnError, which runs before await() receives the error.
    var unexpectedError = false
    // Used as the retry count, not a time: one resubscription after a 401.
    val timeout = 1L
    return smartIdDynamicClient.tokenSource
        .flatMap {
            Single.create<String> { emitter ->
                emitter.onSuccess(it)
            }
        }
        .retry(timeout) {
            //Only retry on 401 errors
            it.isHttpUnauthorized()
        }
        .doOnError { error: Throwable ->
            Timber.d("SMART ID: Error occurred: ${error.message}")
            if (error.isHttpUnauthorized()) {
                unexpectedError = true
            }
        }
        .onErrorResumeNext { error: Throwable ->
            if (error.isHttpUnauthorized()) Single.just(ERROR_TOKEN) else Single.error(error)
        }
        .await()
        .let {
            // Either case yields ERROR_TOKEN rather than throwing.
            if (unexpectedError || it == null) {
                if (it == null) {
                    Timber.d("SMART ID: Successfully returned an access token but that token is null!")
                }
                ERROR_TOKEN
            } else {
                it
            }
        }
}
