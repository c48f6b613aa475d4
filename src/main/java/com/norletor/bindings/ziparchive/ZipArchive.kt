/*
 * Wraps a native zip archive handle for listing, extracting, inserting and removing entries. Each
 * public operation reads the handle through getRequiredHandle, so a call after close throws
 * IllegalStateException. close zeroes the handle, so repeated closes, including the one from
 * finalize, free it only once.
 */
package com.norletor.bindings.ziparchive

import java.util.Arrays

class ZipArchive(path: String) : AutoCloseable {
  private var handle: Long = createArchive(path)

  private fun getRequiredHandle(): Long {
    val handle = this.handle
    check(handle != 0L) { "ZipArchive is closed" }
    return handle
  }

  /**
   * The native side returns names joined by newlines; trailing empty pieces, such as one left by a
   * final newline, are dropped.
   */
  fun listEntries(): List<String> =
    Arrays.asList(*listEntries(getRequiredHandle()).split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray())

  init {
    // This runs after the handle initializer, because initializers run in declaration order; a
    // zero handle means creation failed.
    require(handle != 0L) { "Unable to create archive: $path" }
  }

  fun extractFile(entryName: String, destPath: String) {
    // Splits at the last slash: "out/a.txt" gives directory "out" and name "a.txt", while a bare
    // "a.txt" uses ".".
    val slash = destPath.lastIndexOf('/')
    val directory: String
    val fileName: String
    if (slash < 0) {
      directory = "."
      fileName = destPath
    } else {
      directory = destPath.substring(0, slash)
      fileName = destPath.substring(slash + 1)
    }
    extractFile(getRequiredHandle(), entryName, directory, fileName)
  }

  fun insertFile(entryName: String, sourcePath: String) = insertFile(getRequiredHandle(), entryName, sourcePath)

  fun removeFile(entryName: String) = removeFile(getRequiredHandle(), entryName)

  override fun close() {
    val handle = this.handle
    if (handle == 0L) return

    close(handle)
    this.handle = 0L
  }

  protected fun finalize() {
    close()
  }

  private external fun createArchive(path: String): Long
  private external fun listEntries(handle: Long): String
  private external fun extractFile(handle: Long, entryName: String, destDirPath: String, destName: String)
  private external fun insertFile(handle: Long, entryName: String, sourcePath: String)
  private external fun removeFile(handle: Long, entryName: String)
  private external fun close(handle: Long)
}
