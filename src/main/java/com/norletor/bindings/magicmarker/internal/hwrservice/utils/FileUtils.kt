/*
 * Opens a remote file as a stream, unpacks a zip stream into a directory and totals the file sizes
 * under a directory. unzipTo walks the entries of a single ZipInputStream in order. It passes each
 * file's bytes to copyStream, which closes only the output side so the zip stream stays readable
 * for the next entry.
 */
package com.norletor.bindings.magicmarker.internal.hwrservice.utils

import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.URL
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val TAG = "LocalHWRService"

/**
 * The connection is opened on the IO dispatcher because it blocks, and the returned stream is left
 * open for the caller.
 */
suspend fun downloadFile(url: String): InputStream = withContext(Dispatchers.IO) {
  Log.d(TAG, "Downloading file: $url")

  URL(url).openStream()
}

/**
 * Returns the absolute paths of the extracted regular files in archive order; directories and
 * skipped entries are left out.
 */
fun InputStream.unzipTo(destinationDir: File): List<String> {
  val extractedFiles = mutableListOf<String>()

  val zipStream = ZipInputStream(this)
  val destinationPath = destinationDir.canonicalPath
  var entry: ZipEntry? = zipStream.nextEntry
  while (entry != null) {
    val outputFile = File(destinationDir, entry.name)

    // Skip entries that would end up outside the destination directory
    val outputPath = outputFile.canonicalPath
    // Canonical paths resolve "..", so "../x" lands outside; the added separator stops
    // "/data/out2" passing as inside "/data/out".
    if (outputPath != destinationPath && !outputPath.startsWith(destinationPath + File.separator)) {
      zipStream.closeEntry()
      entry = zipStream.nextEntry

      continue
    }

    // If zip entry is a directory create the directory
    if (entry.isDirectory) {
      outputFile.mkdirs()
      zipStream.closeEntry()
      entry = zipStream.nextEntry

      continue
    }

    // Creates the entry file
    // and all the needed directories

    outputFile.parentFile?.mkdirs()

    // Copies until the current entry reports its end; the file stream is closed, but zipStream
    // stays open for nextEntry.
    copyStream(zipStream, FileOutputStream(outputFile.absolutePath))
    zipStream.closeEntry()

    extractedFiles.add(outputFile.absolutePath)

    entry = zipStream.nextEntry
  }
  zipStream.close()

  return extractedFiles
}

/**
 * Copies in 32 KiB chunks and closes both output wrappers even if a read or write throws.
 */
fun copyStream(inputStream: InputStream, outputStream: OutputStream) {
  val bufferedOutput = outputStream.buffered()

  try {
    val buffer = ByteArray(1024 * 32)
    var read = inputStream.read(buffer)

    while (read > 0) {
      bufferedOutput.write(buffer, 0, read)
      read = inputStream.read(buffer)
    }
  } finally {
    bufferedOutput.close()
    outputStream.close()
  }
}

fun File.dirLength(): Long =
  walkTopDown().filter{it.isFile}.map { it.length() }.sum()
