/*
 * Wraps a ZipArchive that is opened on first use, and reads from or edits the zip at zipPath
 * through it. Each insert or remove method calls onEdit, which by default flushes: pending delayed
 * inserts are written, the archive is closed and its handle is dropped. The next access then
 * reopens the archive. Subclasses can override onOpen to supply the archive and onEdit to put off
 * flushing.
 */
package com.norletor.iqplayer.files.glue

import com.norletor.bindings.ziparchive.ZipArchive
import com.norletor.iqplayer.files.sharedadapter.ZipHelper
import java.io.File

open class ZipHelperImpl(override val zipPath: String) : ZipHelper {
    private var _zipArchive: ZipArchive? = null
    /**
     * Reopens the archive whenever flush has nulled the handle.
     */
    private val zipArchive: ZipArchive get() {
        if (_zipArchive == null) _zipArchive = onOpen()
        return _zipArchive!!
    }

    protected open fun onOpen(): ZipArchive {
        return ZipArchive(zipPath)
    }

    /**
     * Keyed by entry name, so a later delayed insert for the same name replaces the earlier one.
     */
    private val delayedInsertTasks = mutableMapOf<String, () -> String>()

    override fun listEntries(): List<String> = zipArchive.listEntries()
    override fun extractEntry(entryName: String, destPath: String) {
        //Ensure the path exists
        File(destPath).parentFile?.mkdirs()
        zipArchive.extractFile(entryName, destPath)
    }

    override fun insertEntry(entryName: String, sourcePath: String) {
        delayedInsertTasks.remove(entryName); //Since archive is closing anyway, forget delay
        zipArchive.insertFile(entryName, sourcePath)
        onEdit()
    }

    /**
     * With the default onEdit this flushes at once, so the lambda runs right away.
     */
    override fun insertEntryDelayed(entryName: String, sourcePath: () -> String) {
        delayedInsertTasks[entryName] = sourcePath
        onEdit()
    }

    override fun insertEntries(entryPrefix: String, sourcePathPrefix: String) {
        //Remove delayed tasks that will be put into the archive. The archive is already
        //closing anyway so this isn't necessary, but it saves time.
        delayedInsertTasks.keys.removeAll { it.startsWith(entryPrefix) }
        insertEntriesInternal(sourcePathPrefix, entryPrefix)
        onEdit()
    }

    private fun insertEntriesInternal(sourcePathPrefix: String, entryPrefix: String) {
        File(sourcePathPrefix).listFiles()?.forEach {
            // Recurses with "/" joins, e.g. prefix "a" with file "b/c" gives entry "a/b/c".
            if (it.isDirectory) insertEntriesInternal(sourcePathPrefix + "/" + it.name, entryPrefix + "/" + it.name)
            else zipArchive.insertFile(entryPrefix + "/" + it.name, sourcePathPrefix + "/" + it.name)
        }
    }

    override fun removeEntry(entryName: String) {
        delayedInsertTasks.remove(entryName)
        zipArchive.removeFile(entryName)
        onEdit()
    }

    protected open fun onEdit() {
        flush() //Close immediately
    }
    override fun flush() {
        // Runs before close so pending entries land in the open archive. The zipArchive getter
        // reopens the archive if needed.
        delayedInsertTasks.forEach {
            zipArchive.insertFile(it.key, it.value())
        }
        delayedInsertTasks.clear()
        _zipArchive?.close()
        _zipArchive = null
    }
}
