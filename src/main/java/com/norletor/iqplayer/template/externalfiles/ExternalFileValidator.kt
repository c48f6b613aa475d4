/*
 * Checks that an intent points at an existing PDF or notebook file on local storage and resolves
 * it to a File. validateFile runs a fixed chain of checks: intent, data, extension, existence,
 * then PDF readability. It returns the first failing ValidationError, or SUCCESS. While it runs it
 * fills uri and file, so callers read them after the call; an early failure leaves whatever had
 * been set up to that point. A URI path is turned into a file path by treating the text before the
 * first colon as a storage root and the text after it as a relative key.
 */
package com.norletor.iqplayer.template.externalfiles

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import com.norletor.iqplayer.util.io.isPdfFileAccessible
import com.norletor.iqplayer.util.string.endsWithNumber
import com.norletor.iqplayer.util.string.hasExtension
import com.norletor.iqplayer.util.uri.toCanonicalUri
import java.io.File

class ExternalFileValidator(private val context: Context, private val intent: Intent?) {

    /**
     * Set as soon as the intent has data, before the extension check. It stays null only if
     * validation stopped at one of the two null checks.
     */
    var uri: Uri? = null
        private set

    /**
     * Set only once the extension check passes. Existence is checked afterwards, so this may name
     * a file that is missing.
     */
    var file: File? = null
        private set

    fun validateFile(isStandardizedUriAllowed: Boolean = true): ValidationError {
        if (intent == null) {
            return ValidationError.NULL_INTENT
        }

        if (intent.data == null) {
            return ValidationError.NULL_INTENT_DATA
        }

        val standardizedUri = standardizeUri(intent.data!!)
        // When isStandardizedUriAllowed is false, the raw intent URI is exposed here, but every
        // later check still uses the standardized one.
        uri = if (isStandardizedUriAllowed) standardizedUri else intent.data!!

        if (isInvalidExtension(standardizedUri)) {
            return ValidationError.INVALID_EXTENSION
        }

        val externalFileType = getFileType(standardizedUri.path!!)
        val filePath = getFilePath(externalFileType, standardizedUri.path!!)
        val file = File(filePath)
        this.file = file

        if (!file.exists()) {
            return ValidationError.NONEXISTENT_FILE
        }

        if (isNonReadablePdfFile(file)) {
            return ValidationError.UNREADABLE_FILE
        }

        return ValidationError.SUCCESS
    }

    private fun standardizeUri(uri: Uri): Uri {
        return if (isWebDownloadedPdf(uri)) {
            uri.toCanonicalUri(context)
        } else {
            uri
        }
    }

    private fun isWebDownloadedPdf(uri: Uri): Boolean {
        val uriString = uri.toString()
        // Both keywords are matched case-insensitively anywhere in the whole URI string, not only
        // in its path.
        return (uriString.lowercase().contains("downloads") || uriString.lowercase().contains("media")) &&
            uriString.endsWithNumber() && !uriString.hasExtension()
    }

    private fun isInvalidExtension(uri: Uri): Boolean {
        // Uses the text after the last dot of the whole URI, lowercased, so FILE.PDF passes. A URI
        // with no dot yields the entire string, which fails the check.
        val extension = uri.toString().substringAfterLast(".").lowercase()
        return extension != "pdf" && extension != "notebook"
    }

    private fun isNonReadablePdfFile(file: File): Boolean {
        // Only paths ending in .pdf get the content check. Notebook files pass on existence alone.
        return file.path.lowercase().endsWith(".pdf") && !file.isPdfFileAccessible(context)
    }

    private fun getFileType(path: String): ExternalFileType {
        // Only the part before the first colon names the storage root; the file name is not matched.
        val root = path.substringBefore(":")
        return when {
            // The first matching branch wins, so the order of these checks matters. Any root that
            // matches none of them is treated as USB.
            root.contains("board_files") -> ExternalFileType.BOARD_FILES
            root.contains("home") -> ExternalFileType.DOCUMENTS
            root.contains("raw") -> ExternalFileType.DOWNLOADS
            root.contains("public_files") -> ExternalFileType.PUBLIC_FILES
            else -> ExternalFileType.USB
        }
    }

    private fun getFilePath(type: ExternalFileType, uriPath: String): String {
        val publicExternalDir = Environment.getExternalStorageDirectory()
        // Example: /document/ABCD-1234:Folder/a.pdf gives prependPath /document/ABCD-1234 and
        // fileKey Folder/a.pdf. On Android 11 and later the USB branch turns this into
        // /mnt/media_rw/ABCD-1234/Folder/a.pdf. With no colon, both parts are the whole path.
        val prependPath = uriPath.substringBefore(":")
        val fileKey = uriPath.substringAfter(":")

        return when (type) {
            ExternalFileType.BOARD_FILES -> "$publicExternalDir/SMART/board/files/$fileKey"
            ExternalFileType.DOCUMENTS -> "$publicExternalDir/Documents/$fileKey"
            // The text after the colon is used as the path itself, with no directory prefix.
            ExternalFileType.DOWNLOADS -> fileKey
            ExternalFileType.PUBLIC_FILES -> "$publicExternalDir/Android/obb/SMART/shared/files/$fileKey"
            ExternalFileType.USB -> {
                val relocatedStorageLocation = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    "mnt/media_rw"
                } else {
                    "storage"
                }
                // replace changes every occurrence of document in the root, not just the first
                // segment.
                val relocatedPrependPath = prependPath.replace("document", relocatedStorageLocation)
                "$relocatedPrependPath/$fileKey"
            }
        }
    }
}
