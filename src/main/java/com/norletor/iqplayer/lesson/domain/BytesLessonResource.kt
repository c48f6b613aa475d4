/*
 * Lesson resource holding raw bytes with their MIME type; equality compares buffer contents.
 */
package com.norletor.iqplayer.lesson.domain

class BytesLessonResource(val mimeType: String, val buffer: ByteArray) : LessonResource() {
    override fun equals(other: Any?): Boolean {
        return other is BytesLessonResource && mimeType == other.mimeType && buffer.contentEquals(other.buffer)
    }

    /**
     * Summing bytes keeps equal buffers equally hashed.
     */
    override fun hashCode() = buffer.sum()

    override fun toString() = "BytesLessonResource($mimeType, ${buffer.size})"
}
