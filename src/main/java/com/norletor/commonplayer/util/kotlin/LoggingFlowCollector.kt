/*
 * Wraps a downstream collector, debug-logging when the handling of each value starts, finishes, is
 * cancelled or fails, tagged with the flow name.
 */
package com.norletor.commonplayer.util.kotlin

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

private class LoggingFlowCollector<T>(private val name: String, private val collector: FlowCollector<T>) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        val msg = "flow $name item $value"
        Timber.d("Starting $msg")
        try {
            collector.emit(value)
            Timber.d("Finished $msg")
        } catch (e: CancellationException) {
            Timber.d("Cancelled $msg")
            throw e
        } catch (e: Throwable) {
            Timber.d("Failed $msg")
            Timber.e(e)
            throw e
        }
    }
}
