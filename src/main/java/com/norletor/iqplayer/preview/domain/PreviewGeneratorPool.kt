/*
 * Hands out and takes back preview generators, and is itself closable.
 */
package com.norletor.iqplayer.preview.domain

interface PreviewGeneratorPool : AutoCloseable {
  fun take(): PreviewGenerator
  fun put(generator: PreviewGenerator)
  fun isEmpty(): Boolean
}
