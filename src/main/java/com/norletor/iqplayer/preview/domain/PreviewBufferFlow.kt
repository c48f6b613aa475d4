/*
 * Maps a flow of generated previews to their raw byte buffers by wrapping each downstream
 * collector in a BufferCollector.
 */
package com.norletor.iqplayer.preview.domain

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Return buffer from [PreviewCache.GeneratedPreview]. */
internal class PreviewBufferFlow(
  private val upstream: Flow<PreviewCache.GeneratedPreview>
) : Flow<ByteArray> {
  override suspend fun collect(collector: FlowCollector<ByteArray>) {
    upstream.collect(BufferCollector(collector))
  }
}
