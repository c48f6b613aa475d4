/*
 * Forwards a generated preview downstream only when its request equals the stored one; others are
 * silently dropped.
 */
package com.norletor.iqplayer.preview.domain

import kotlinx.coroutines.flow.FlowCollector

internal class RequestFilterCollector(
  private val collector: FlowCollector<PreviewCache.GeneratedPreview>,
  private val request: PreviewRequest
) : FlowCollector<PreviewCache.GeneratedPreview> {
  override suspend fun emit(value: PreviewCache.GeneratedPreview) {
    if (value.request == request) collector.emit(value)
  }
}
