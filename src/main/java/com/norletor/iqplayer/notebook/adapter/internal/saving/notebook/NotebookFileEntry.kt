/*
 * Reads and writes one named entry of a notebook zip by staging it as a local file at
 * workingDir/entryName, a path all operations here share. Loading extracts and then reads that
 * file, with one retry; immediate saves write it before inserting it into the zip, while delayed
 * saves hand ZipHelper a block that writes it later.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.notebook

import com.norletor.iqplayer.files.sharedadapter.FileHelper
import com.norletor.iqplayer.files.sharedadapter.ZipHelper

import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream

import timber.log.Timber

internal class NotebookFileEntry(val zipFile: NotebookZipFile, val entryName: String) {

    val filePath: String get() = zipFile.zipHelper.zipPath
    val workingDir: String get() = zipFile.workingDir
    val fileHelper: FileHelper get() = zipFile.fileHelper
    val zipHelper: ZipHelper get() = zipFile.zipHelper

    fun load(): String {
        return String(loadBinary(), Charsets.UTF_8)
    }

    fun loadBinary(): ByteArray {
        try {
            zipHelper.extractEntry(entryName, "$workingDir/$entryName")

            return fileHelper.readFile("$workingDir/$entryName")
        } catch (e: FileNotFoundException) {

            // On a first FileNotFoundException, the state of the zip, the entry, the entry count
            // and the working directory's parent is logged before one more extract-and-read; that
            // second attempt is not caught, so a repeated failure reaches the caller.
            Timber.d("Zip file exists: ${File(filePath).exists()}")
            Timber.d("Zip contains $entryName file: ${exists()}")
            Timber.d("Zip contains ${zipHelper.listEntries().size} files")
            Timber.d("Parent directory exists: ${File(File(workingDir).parent).exists()}")

            zipHelper.extractEntry(entryName, "$workingDir/$entryName")

            val loadBinary = fileHelper.readFile("$workingDir/$entryName")

            // Reached only when the retry succeeded: the first exception is wrapped and logged as
            // an error, then the bytes are returned normally.
            Timber.e(NotebookFileNotFoundOnFirstTryFoundOnSecond(e))

            return loadBinary
        }
    }

    fun saveStringDelayed(content: () -> String) {
        saveInputStreamDelayed { content().toByteArray(Charsets.UTF_8).inputStream() }
    }

    fun saveByteArrayDelayed(content: () -> ByteArray) {
        saveInputStreamDelayed { content().inputStream() }
    }

    fun saveInputStreamDelayed(content: () -> InputStream) {
        // content() is called only inside the block passed to insertEntryDelayed, never by this
        // method itself; the block returns the path it wrote.
        zipHelper.insertEntryDelayed(entryName) {
            val workedOnFile = "$workingDir/$entryName"
            fileHelper.writeFile(workedOnFile, content())
            workedOnFile
        }
    }

    fun save(content: String) {
        saveBinary(content.toByteArray(Charsets.UTF_8))
    }

    fun saveBinary(content: ByteArray) {
        saveStream(content.inputStream())
    }

    fun saveFromFile(path: String) {
        zipHelper.insertEntry(entryName, path)
    }

    fun saveStream(stream: InputStream) {
        fileHelper.writeFile("$workingDir/$entryName", stream)
        zipHelper.insertEntry(entryName, "$workingDir/$entryName")
    }

    fun removeBinary() {
        fileHelper.deleteFile("$workingDir/$entryName")
        zipHelper.removeEntry(entryName)
    }

    fun insertMetadata() {
        fileHelper.writeCdcMetadataFile("$workingDir/$entryName")
        zipHelper.insertEntry(entryName, "$workingDir/$entryName")
    }

    fun exists(): Boolean =
        zipHelper.entryExists(entryName)
}
