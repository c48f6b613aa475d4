/*
 * Sorts document-provider path strings by where the file lives: board, public or USB storage.
 * Board and public paths are recognised by a substring alone. A USB path must match a fixed
 * pattern, and its volume id must name a removable, non-primary volume known to StorageManager.
 * getFileLocation tries these checks in a fixed order and returns null when none applies.
 */
package com.norletor.iqplayer.notebook

import android.content.Context
import android.os.Build
import android.os.storage.StorageManager
import com.norletor.iqplayer.share.fileexplorer.usb.FILE_PATH_PARENT
import com.norletor.iqplayer.share.fileexplorer.usb.FILE_PATH_USB_API_30

// Publications usually are opened from urls that support document content providers. These
// URLs usually look like: <URLPrefix>/document/public_files:Folder/Example Document.pdf
internal const val FILES_OPEN_DOCUMENT_PATH_PART = "/document/"
internal const val NOTEBOOK_EXTENSION = ".notebook"
internal const val PDF_EXTENSION = ".pdf"
internal const val PUBLIC_FILES_OPEN_PATH = FILES_OPEN_DOCUMENT_PATH_PART + "public_files:"
private const val PUBLIC_FILES_OPEN_PATH_NO_TERMINATOR =
    FILES_OPEN_DOCUMENT_PATH_PART + "public_files"
internal const val BOARD_FILES_OPEN_PATH = FILES_OPEN_DOCUMENT_PATH_PART + "board_files:"
private const val BOARD_FILES_OPEN_PATH_NO_TERMINATOR =
    FILES_OPEN_DOCUMENT_PATH_PART + "board_files"
/**
 * Matches paths such as /document/1A2B-3C4D:Folder/Notes.pdf: two four-character groups joined by
 * a hyphen, then a colon, a name and an extension of letters only.
 */
private const val USB_FILES_PATH_REGEX_PATTERN =
    "^[\\/](document)[\\/]([A-Z-0-9]{4})([\\-])([A-Z-0-9]{4})([\\:])(.+)(\\.)([a-zA-Z]+)$"

internal fun String.isFromFilesApp(context: Context): Boolean {
    // The extension test ignores case, but the location tests run on the original string.
    return (this.lowercase().contains(NOTEBOOK_EXTENSION)
            || this.lowercase().contains(PDF_EXTENSION)
            ) &&
            (this.isPublicFilesDir() || this.isBoardFilesDir() || this.isUsbFilesDir(context))
}

internal fun String.isNotFromFilesApp(context: Context): Boolean {
    return !this.isFromFilesApp(context)
}

internal fun String.isBoardFilesDir() = this.contains(BOARD_FILES_OPEN_PATH_NO_TERMINATOR)

internal fun String.isPublicFilesDir() = this.contains(PUBLIC_FILES_OPEN_PATH_NO_TERMINATOR)

internal fun String.isUsbFilesDir(context: Context): Boolean {
    // The regex runs first, so the storage service is queried only for paths of the right shape;
    // matches requires the whole string to fit.
    return Regex(USB_FILES_PATH_REGEX_PATTERN).matches(this)
            && existsInStorageVolumeList(context)
}

private fun String.existsInStorageVolumeList(context: Context): Boolean {
    val mStorageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
    // For /document/1A2B-3C4D:Folder/a.pdf this yields 1A2B-3C4D, which is compared with each
    // volume's uuid.
    val uuid = this.substringAfter(FILES_OPEN_DOCUMENT_PATH_PART)
        .substringBefore(":")
    val usbVolume = mStorageManager.storageVolumes.find {
        it.uuid == uuid
    } ?: return false
    return !usbVolume.isPrimary && usbVolume.isRemovable
}

internal fun String.getFileLocation(context: Context): LocalFileLocation? {
    return when {
        // Order matters: a path that contains both the board and the public markers is reported as
        // BOARD.
        this.isBoardFilesDir() -> LocalFileLocation.BOARD
        this.isPublicFilesDir() -> LocalFileLocation.PUBLIC
        this.isUsbFilesDir(context) -> LocalFileLocation.USB
        else -> null
    }
}

fun getStandardizedUsbPath(): String {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        FILE_PATH_USB_API_30
    } else {
        FILE_PATH_PARENT
    }
}
