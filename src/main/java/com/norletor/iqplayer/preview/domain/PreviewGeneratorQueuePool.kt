/*
 * Holds generators in a first-in, first-out queue until closed; after close, returned generators
 * are closed instead of pooled.
 */
package com.norletor.iqplayer.preview.domain

import java.util.LinkedList
import java.util.Queue

/** Implementation of [PreviewGeneratorPool] based on [LinkedList]. */
class PreviewGeneratorQueuePool(generators: Collection<PreviewGenerator>) : PreviewGeneratorPool {
  private var pool: Queue<PreviewGenerator>? = LinkedList(generators)

  /**
   * Throws when the queue is empty or already closed, so check isEmpty first.
   */
  override fun take(): PreviewGenerator = pool!!.poll()!!

  override fun put(generator: PreviewGenerator) {
    pool?.add(generator) ?: generator.close()
  }

  override fun isEmpty(): Boolean = pool?.isEmpty() ?: true

  override fun close() {
    pool?.forEach { generator -> generator.close() }
    pool = null
  }
}
