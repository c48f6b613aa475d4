// A stand-in for the native zip library behind ZipArchive, which can't be had here: does the zip
// work with java.util.zip. Each change rewrites the archive file.
package com.norletor.bindings.standin

import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

class ZipStandIn(val path: String) {
    private val file = File(path)

    /** An archive is a zip file that exists or can be made at the path. */
    fun usable(): Boolean = if (file.exists()) runCatching { ZipFile(file).close() }.isSuccess else file.absoluteFile.parentFile?.isDirectory == true

    fun listEntries(): String = if (!file.exists()) "" else ZipFile(file).use { zip ->
        zip.entries().asSequence().filter { !it.isDirectory }.joinToString("") { it.name + "\n" }
    }

    fun extractFile(entryName: String, directory: String, name: String) {
        ZipFile(file).use { zip ->
            val entry = zip.getEntry(entryName) ?: throw IllegalArgumentException("No entry $entryName in $path")
            File(directory).mkdirs()
            zip.getInputStream(entry).use { input -> FileOutputStream(File(directory, name)).use { input.copyTo(it) } }
        }
    }

    fun insertFile(entryName: String, sourcePath: String) = rewrite(entryName) { out ->
        out.putNextEntry(ZipEntry(entryName))
        File(sourcePath).inputStream().use { it.copyTo(out) }
        out.closeEntry()
    }

    fun removeFile(entryName: String) = rewrite(entryName) {}

    /** Copies every entry but the named one to a new archive, lets add write more, then replaces the file. */
    private fun rewrite(skip: String, add: (ZipOutputStream) -> Unit) {
        val temp = File(file.absolutePath + ".tmp")
        ZipOutputStream(FileOutputStream(temp)).use { out ->
            if (file.exists()) ZipFile(file).use { zip ->
                for (entry in zip.entries()) {
                    if (entry.name == skip) continue
                    out.putNextEntry(ZipEntry(entry.name))
                    zip.getInputStream(entry).use { it.copyTo(out) }
                    out.closeEntry()
                }
            }
            add(out)
        }
        check(temp.renameTo(file) || (file.delete() && temp.renameTo(file))) { "Unable to write $path" }
    }
}
