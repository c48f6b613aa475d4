/*
 * Maps each value with a block and forwards the result; a failure in the block or downstream is
 * logged and that value is dropped.
 */
package com.norletor.commonplayer.util.kotlin

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

private class MapOrLogErrorCollector<T, R>(
    private val collector: FlowCollector<R>,
    private val block: (T) -> R
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        try {
            collector.emit(block(value))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Timber.e(e)
        }
    }
}
