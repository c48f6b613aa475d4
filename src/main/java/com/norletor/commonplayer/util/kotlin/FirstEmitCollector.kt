package com.norletor.commonplayer.util.kotlin

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Only the flow that emitted first forwards its values to the channel.
internal class FirstEmitCollector<T>(
    private val first: CompletableDeferred<Flow<T>>,
    private val flow: Flow<T>,
    private val scope: ProducerScope<T>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // complete() has no effect once a flow is set, so the first flow to emit stays the winner.
        first.complete(flow)
        if (first.getCompleted() == flow) {
            // send suspends while the channel is full, so no value is dropped.
            scope.send(value)
        }
    }
}
