/*
 * Disk-backed cache of lesson resources built on DiskLruCache and keyed by the lowercase UUID
 * string. Each entry holds two values: index 0 is the MIME type as a string and index 1 is the raw
 * bytes. put writes both and commits, and get reads both back.
 */
package com.norletor.iqplayer.util.contentservices

import com.jakewharton.disklrucache.DiskLruCache
import com.norletor.iqplayer.lesson.domain.BytesLessonResource
import com.norletor.iqplayer.util.uuid.toLowerCaseString
import java.io.File
import java.io.IOException
import java.util.UUID

class CsResourceCacheImpl(cacheDirectory: String) : CsResourceCache {

    /**
     * App version 1 and two values per entry. Size is capped at 1024·250·1024 = 262,144,000 bytes,
     * and past that least recently used entries are evicted.
     */
    private val diskCache = DiskLruCache.open(File(cacheDirectory), 1, 2, 1024L * 250L * 1024L)

    @Throws(IOException::class)
    override fun get(resourceId: UUID): BytesLessonResource? {
        val snapshot = diskCache.get(resourceId.toLowerCaseString()) ?: return null
        return snapshot.use {
            val mimeType = snapshot.getString(0)
            val resourceBuffer =
                snapshot.getInputStream(1).use { inputStream -> inputStream.readBytes() }
            // An entry with no MIME type or empty bytes counts as a miss.
            if (mimeType == null || resourceBuffer.isEmpty()) {
                null
            } else {
                BytesLessonResource(mimeType, resourceBuffer)
            }
        }
    }

    @Throws(IOException::class)
    override fun put(resourceId: UUID, resource: BytesLessonResource) {
        val editor = diskCache.edit(resourceId.toLowerCaseString())
        try {
            editor.set(0, resource.mimeType)
            editor.newOutputStream(1).use { it.write(resource.buffer) }
            editor.commit()
        } catch (e: IOException) {
            // Aborting discards the partly written entry so the key can be edited again later.
            editor.abort()
            throw e
        }
    }
}
