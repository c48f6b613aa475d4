/*
 * Stores each string value in its own file, named by its key, under dirPath; saving null deletes
 * that file, and loading a missing file returns null.
 */
package com.norletor.iqplayer.notebook.adapter

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

class FileMapStorage(private val dirPath: String) : MapStorage {
    @Throws(IOException::class)
    override fun save(key: String, data: String?) {
        val file = getKeyFile(key)
        if (data == null) {
            file.delete()
        } else {
            // A key that contains slashes maps to subdirectories, which mkdirs creates before the
            // write.
            file.parentFile!!.mkdirs() // Create all parent dirs if needed
            file.createNewFile()
            file.writeText(data)
        }
    }

    @Throws(FileNotFoundException::class)
    override fun load(key: String): String? {
        val file = getKeyFile(key)
        return if (file.exists()) file.readText() else null
    }

    private fun getKeyFile(key: String) = File("$dirPath/$key")
}
