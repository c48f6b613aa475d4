/*
 * Turns moreSpaceEvents into a Boolean flow for the collector, with each event mapped to true by
 * MoreSpaceCheckVisibleFlow and false given to emitOnStart.
 */
package com.norletor.iqplayer.radar.viewmodel

import com.norletor.commonplayer.util.kotlin.emitOnStart

import java.util.UUID

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal suspend fun RadarViewModel.collectMoreSpaceCheckVisible(
    collector: FlowCollector<Boolean>,
    pageId: UUID
) {
    collector.emitAll(
        MoreSpaceCheckVisibleFlow(moreSpaceEvents).emitOnStart(false)
    )
}
