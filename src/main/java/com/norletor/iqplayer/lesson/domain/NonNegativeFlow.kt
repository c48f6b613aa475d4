package com.norletor.iqplayer.lesson.domain

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Each collect call runs the upstream again, wrapped in a new filtering collector.
 */
internal class NonNegativeFlow(private val upstream: Flow<Int>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        // Forward only the non-negative values of the upstream flow
        upstream.collect(NonNegativeFlowCollector(collector))
    }
}
