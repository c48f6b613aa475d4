/*
 * Adapts a Unit collector to a Boolean one, forwarding each Unit received downstream as true.
 */
package com.norletor.iqplayer.radar.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal class MoreSpaceCheckVisibleCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        collector.emit(true)
    }
}
