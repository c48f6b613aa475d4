package com.norletor.iqplayer.files.sharedadapter

import java.io.InputStream

/**
 * Interface providing helpers for dealing with the file system.
 */
interface FileHelper {
    /** Returns a [ZipHelper] for the zip file at [path]. */
    fun zipHelper(path: String): ZipHelper

    /**
     * Writes a blank notebook file to the given path, a new CWB notebook.
     */
    fun writeBlankNotebookFile(path: String)

    /**
     * Return the resource name for a CDC resource that matches the given type-version pair.
     */
    @Throws(InterruptedException::class)
    fun getCdcSourceOrNull(type: String, version: String): String?

    /**
     * Writes a CDC metadata file to the given path.
     */
    fun writeCdcMetadataFile(path: String)

    /**
     * Writes a LabPlayer file to the given path.
     */
    fun writeLabPlayerFile(path: String)

    /**
     * Writes a video file to the given path.
     */
    fun writeVideoFile(path: String)

    /**
     * Writes a ShoutItOut file to the given path.
     */
    fun writeShoutItOutFile(path: String)

    /**
     * The overloads take the whole content either as a byte array or as a stream.
     */
    fun writeFile(path: String, content: ByteArray)
    fun writeFile(path: String, content: InputStream)

    /**
     * The whole file is returned as one array.
     */
    fun readFile(path: String): ByteArray
    fun fileExists(path: String): Boolean

    /** Copies a file from [sourcePath] to [destPath] overwriting whatever is present
     * if [overwrite] is true. */
    fun copyFile(sourcePath: String, destPath: String, overwrite: Boolean = false)

    /** Moves a file from [sourcePath] to [destPath], removing [sourcePath]
     */
    fun moveFile(sourcePath: String, destPath: String)

    /**
     * Only a path is given, with no overwrite or move option as in copyFile.
     */
    fun deleteFile(path: String)
}
