package com.norletor.iqplayer.util.uri

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import com.norletor.iqplayer.share.fileexplorer.usb.FILE_PATH_USB_API_30
import com.norletor.iqplayer.share.fileexplorer.usb.getUsbFileModel
import com.norletor.iqplayer.util.io.getExternalFileDirectory
import timber.log.Timber

internal const val LOCAL_HOST_URL = "content://vnd.smart.notebookplayer.local"
internal const val CLOUD_HOST_URL = "content://vnd.smart.notebookplayer.cs"
private const val DOWNLOADS_PDF_URI_PREFIX = "/raw%3A%2F"

/**
 * Converts [Uri] to the corresponding download path, if applicable.
 *
 * @param context Application context.
 * @return Downloads file path associated with [Uri] instance, null if the path cannot be extracted.
 */
internal fun Uri.toDownloadsPathOrNull(context: Context): String? {
    // Only content URIs are handled; any other or missing scheme yields null without touching the
    // resolver.
    if (scheme != null && scheme == ContentResolver.SCHEME_CONTENT) {
        val packageDocumendId: String
        try {
            // getDocumentId throws for URIs that are not document URIs, so such input is logged
            // and mapped to null.
            packageDocumendId = DocumentsContract.getDocumentId(this);
        } catch (exception: Exception) {
            Timber.e("Something went wrong while retrieving document id with uri = $this.")
            return null
        }

        return when {
            (packageDocumendId.startsWith("msf") || packageDocumendId.startsWith("image")) && packageDocumendId.contains(":") -> {
                getPathFromDownloads(context, arrayOf(packageDocumendId.split(":").last()))
            }
            // Purely numeric ids are resolved through the canonical URI, whose last segment is
            // then trimmed to start at the Downloads folder.
            packageDocumendId.isNumeric() -> toCanonicalUri(context).lastPathSegment?.toDownloadsPathOrSelf()
            else -> null
        }
    } else {
        return null
    }
}

private fun getPathFromDownloads(context: Context, selectionArgs: Array<String>): String? {
    return try {
        context.applicationContext.contentResolver.query(
            MediaStore.Downloads.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.MediaColumns.DATA),
            "${MediaStore.MediaColumns._ID}=?",
            selectionArgs,
            null
        )?.use { cursor ->
            if (cursor.moveToFirst()) {
                // A missing DATA column throws here and is caught below, so the caller only ever
                // sees a path or null.
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
            } else {
                null
            }
        }
    } catch (e: Exception) {
        Timber.e("Something went wrong while retrieving standardized downloads path with id = $selectionArgs.")
        null
    }
}

internal fun Uri.convertDocumentToUSBPath(context: Context): String? {
    if (this.scheme != null && this.scheme == ContentResolver.SCHEME_CONTENT) {
        getUsbFileModel(context)?.deviceId?.let {
            // Works only while a USB device id is known. Example: "/document/ABCD:dir/a.pdf"
            // becomes FILE_PATH_USB_API_30 + "ABCD/dir/a.pdf".
            return this.path!!.replaceFirst("/document/", FILE_PATH_USB_API_30)
                .replace("$it:", "$it/")
        }
    }
    return null
}

/**
 * Converts [Uri] to the corresponding download path if the current Android version is Q or higher.
 *
 * @param context Application context.
 * @return Downloads file path associated with [Uri] instance, null if the Android version is below Q or path cannot be extracted.
 */
internal fun Uri.checkedToDownloadsPathOrNull(context: Context): String? {
    // MediaStore.Downloads exists only from API 29 (Q), so older versions must not reach the
    // query.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        toDownloadsPathOrNull(context)
    } else {
        null
    }
}

/**
 * Null is never numeric.
 */
private fun String?.isNumeric(): Boolean {
    return this?.all { Character.isDigit(it) } == true
}

/**
 * Retrieve canonical [Uri] instance of downloads URI.
 *
 * @param context Context instance used to apply [Uri] changes.
 * @return Canonical [Uri] instance.
 */
internal fun Uri.toCanonicalUri(context: Context): Uri {
    val applicationContext = context.applicationContext
    // A null scheme throws here rather than falling through.
    return if (scheme!! == "content") {
        applicationContext.contentResolver.query(this, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val fileName =
                    cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                toDownloadsUri(applicationContext, this, fileName)
            } else {
                this
            }
        } ?: this
    } else {
        // Non-content URIs take the file name from the text after the last slash of the path.
        this.path!!.let { path ->
            val idx = path.lastIndexOf("/")
            if (idx != -1) {
                toDownloadsUri(applicationContext, this, path.substring(idx + 1))
            } else {
                this
            }
        }
    }
}

/**
 * Download path of file within Downloads folder.
 */
fun getDownloadsPath(): String = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()

/**
 * Checks if [String] instance contains download path.
 *
 * @return true if [String] instance contains download path, false otherwise.
 */
fun String?.hasDownloadPath() = this?.contains("${getDownloadsPath().substringAfter("/")}") ?: false

/**
 * Converts [String] instance to the corresponding download path.
 *
 * @return Downloads file path associated with [String] instance, returned as-is in case the path cannot be extracted.
 */
fun String.toDownloadsPathOrSelf() = toDownloadsPathOrNull() ?: this

/**
 * Converts [String] instance to the corresponding download path.
 *
 * @return Downloads file path associated with [String] instance, null in case the path cannot be extracted.
 */
internal fun String.toDownloadsPathOrNull(): String? {
    // The leading slash is dropped so the folder is found anywhere in the string and then
    // re-added. Example: "x/storage/emulated/0/Download/a.pdf" gives
    // "/storage/emulated/0/Download/a.pdf".
    val idx = indexOf("${getDownloadsPath().substringAfter("/")}")
    return if (idx < 0) {
        null
    } else {
        "/${substring(idx)}"
    }
}

private fun toDownloadsUri(context: Context, initialUri: Uri, fileName: String): Uri {
    // The new document id is percent-encoded, with slashes as %2F and spaces as %20, so it stays a
    // single path segment; other characters in the name are not encoded.
    val removeLastPathSegment = initialUri.toString().substringBeforeLast("/")
    val replacedFileName = fileName.replace(" ", "%20")
    val replacedDir = getExternalFileDirectory(context).replace("/", "%2F")
    return Uri.parse("$removeLastPathSegment${DOWNLOADS_PDF_URI_PREFIX}${replacedDir}Download%2F${replacedFileName}")
}
