package com.norletor.iqplayer.workspace.interactor

import kotlinx.coroutines.flow.flowOf

const val CDC_SOURCE = "cdc"

/**
 * Wraps one event in a single-item flow for the flow-based updateContent.
 */
suspend fun WorkspaceContentInteractor.updateContent(updateEvent: WorkspaceUpdateEvent) = updateContent(flowOf(updateEvent))
