/*
 * A string key-value store; storageForKey fixes one key and returns a ValueStorage whose save and
 * load forward to this store.
 */
package com.norletor.iqplayer.notebook.adapter

import java.io.FileNotFoundException
import java.io.IOException

interface MapStorage {
    @Throws(IOException::class)
    fun save(key: String, data: String?)

    @Throws(FileNotFoundException::class)
    fun load(key: String): String?

    fun storageForKey(key: String): ValueStorage {
        return object : ValueStorage {
            @Throws(IOException::class)
            override fun save(data: String?) {
                // The two-argument call resolves to the outer MapStorage.save.
                save(key, data)
            }

            @Throws(FileNotFoundException::class)
            override fun load(): String? {
                return load(key)
            }
        }
    }
}
