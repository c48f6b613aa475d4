/*
 * Runs an action on one value, logging any failure instead of propagating it, except cancellation,
 * which is rethrown.
 */
package com.norletor.commonplayer.util.kotlin

import java.util.concurrent.CancellationException

import timber.log.Timber

private suspend fun <T> launchLatestAction(value: T, action: suspend (T) -> Unit) {
    try {
        action(value)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        Timber.e(e)
    }
}
