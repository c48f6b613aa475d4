/*
 * Unwraps each generated preview and forwards only its image buffer to the wrapped byte-array
 * collector.
 */
package com.norletor.iqplayer.preview.domain

import kotlinx.coroutines.flow.FlowCollector

internal class BufferCollector(
  private val collector: FlowCollector<ByteArray>
) : FlowCollector<PreviewCache.GeneratedPreview> {
  override suspend fun emit(value: PreviewCache.GeneratedPreview) {
    collector.emit(value.buffer)
  }
}
