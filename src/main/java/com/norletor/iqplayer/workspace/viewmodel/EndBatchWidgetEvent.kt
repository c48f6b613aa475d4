/*
 * Content event marking the end of the batch identified by batchId.
 */
package com.norletor.iqplayer.workspace.viewmodel

data class EndBatchWidgetEvent(val batchId: Int) : WidgetContentEvent()
