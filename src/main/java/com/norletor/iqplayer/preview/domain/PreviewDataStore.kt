/*
 * Stores preview byte buffers per request; loading may yield null.
 */
package com.norletor.iqplayer.preview.domain

interface PreviewDataStore {
  suspend fun load(request: PreviewRequest): ByteArray?
  suspend fun save(request: PreviewRequest, buffer: ByteArray)
}
