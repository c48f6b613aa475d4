/*
 * Wraps an upstream flow of marked events so that collecting it yields value-and-flag pairs, with
 * PairingCollector doing the per-event work.
 */
package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.SourceMarked

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits each upstream event's value paired with `true`.
 */
class PairingFlow(
    private val upstream: Flow<SourceMarked<PageContentEvent>>
) : Flow<Pair<PageContentEvent, Boolean>> {
    override suspend fun collect(collector: FlowCollector<Pair<PageContentEvent, Boolean>>) {
        // Each collect call starts a fresh collection of the upstream flow.
        upstream.collect(PairingCollector(collector))
    }
}
