/*
 * Exposes a Flow<Unit> as a Flow<Boolean>. Each collect call collects the source once, and
 * MoreSpaceCheckVisibleCollector turns every Unit into true.
 */
package com.norletor.iqplayer.radar.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MoreSpaceCheckVisibleFlow(
    private val source: Flow<Unit>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(MoreSpaceCheckVisibleCollector(collector))
    }
}
