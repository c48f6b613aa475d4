/*
 * Collects a flow into the producer scope, forwarding its values only if that flow is the one that
 * emitted first.
 */
package com.norletor.commonplayer.util.kotlin

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow

private suspend fun <T> ProducerScope<T>.collectFirstEmit(flow: Flow<T>, first: CompletableDeferred<Flow<T>>) {
    flow.collect(FirstEmitCollector(first, flow, this))
}
