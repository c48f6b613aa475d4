package com.norletor.iqplayer.workspace.viewmodel

/**
 * Starts the batch identified by [batchId].
 */
data class StartBatchWidgetEvent(val batchId: Int) : WidgetContentEvent()
