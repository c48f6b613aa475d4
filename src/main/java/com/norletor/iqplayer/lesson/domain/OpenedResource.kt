/*
 * Pairs a MIME type with an open stream; closing it closes the stream.
 */
package com.norletor.iqplayer.lesson.domain

import java.io.Closeable
import java.io.InputStream

data class OpenedResource(val mimeType: String, val stream: InputStream) : Closeable {
    override fun close() = stream.close()
}
