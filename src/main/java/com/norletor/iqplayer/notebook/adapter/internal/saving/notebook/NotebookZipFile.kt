/*
 * Bundles a ZipHelper, FileHelper and working directory that every NotebookFileEntry from getEntry
 * shares; each call builds a fresh entry rather than caching one.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.notebook

import com.norletor.iqplayer.files.sharedadapter.FileHelper
import com.norletor.iqplayer.files.sharedadapter.ZipHelper

internal class NotebookZipFile(
    val zipHelper: ZipHelper,
    val fileHelper: FileHelper,
    val workingDir: String,
) {
    fun getEntry(entryName: String): NotebookFileEntry =
        NotebookFileEntry(this, entryName)

    fun listEntryNames(): List<String> =
        zipHelper.listEntries()
}
