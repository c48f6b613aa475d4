package com.norletor.iqplayer.files.sharedadapter

interface ZipHelper {
    val zipPath: String

    fun listEntries(): List<String>
    /**
     * Each call lists every entry and matches exact names only.
     */
    fun entryExists(entryName: String): Boolean = listEntries().contains(entryName)

    fun extractEntry(entryName: String, destPath: String)

    fun insertEntry(entryName: String, sourcePath: String)

    /**
     * Inserts an entry into the zip by copying the file at the sourcePath into the zip at
     * entryName. The insertion is done "lazily", only when this zip helper is flushed.
     */
    fun insertEntryDelayed(entryName: String, sourcePath: () -> String)

    /**
     * Inserts the files under the directory at sourcePathPrefix into the zip under entryPrefix.
     */
    fun insertEntries(entryPrefix: String, sourcePathPrefix: String)

    fun removeEntry(entryName: String)
    /**
     * Delayed inserts queued by insertEntryDelayed are written when this runs.
     */
    fun flush()
}
