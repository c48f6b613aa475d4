/*
 * Passes through only the generated previews whose request equals the given one, by wrapping each
 * downstream collector in a RequestFilterCollector.
 */
package com.norletor.iqplayer.preview.domain

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Filter generated previews by preview request. */
internal class PreviewRequestFilterFlow(
  private val upstream: Flow<PreviewCache.GeneratedPreview>,
  private val request: PreviewRequest
) : Flow<PreviewCache.GeneratedPreview> {
  override suspend fun collect(collector: FlowCollector<PreviewCache.GeneratedPreview>) {
    upstream.collect(RequestFilterCollector(collector, request))
  }
}
