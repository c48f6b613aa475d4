/*
 * Stores and reads back a nullable string; saving may throw IOException, and loading may throw
 * FileNotFoundException.
 */
package com.norletor.iqplayer.notebook.adapter

import java.io.FileNotFoundException
import java.io.IOException

interface ValueStorage {
    @Throws(IOException::class)
    fun save(data: String?)

    @Throws(FileNotFoundException::class)
    fun load(): String?
}
