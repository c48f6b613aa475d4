package com.norletor.iqplayer.workspace.domain

import kotlinx.coroutines.flow.flowOf

/**
 * Shared tag; compare against this constant rather than the literal.
 */
internal const val CDC_SOURCE = "cdc"

/**
 * Wraps one event in a single-item flow, so callers skip building one.
 */
internal suspend fun WorkspaceContentInteractor.updateContent(updateEvent: WorkspaceUpdateEvent) {
    updateContent(flowOf(updateEvent))
}
