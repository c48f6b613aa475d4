package com.norletor.iqplayer.util.io

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.ParcelFileDescriptor
import android.os.StatFs
import com.shockwave.pdfium.PdfiumCore
import com.norletor.iqplayer.R
import com.norletor.iqplayer.share.fileexplorer.usb.FILE_PATH_DEFAULT
import com.norletor.iqplayer.share.fileexplorer.usb.FILE_PATH_EMULATED
import com.norletor.iqplayer.share.fileexplorer.usb.FILE_PATH_USB_API_30
import com.norletor.iqplayer.share.fileexplorer.usb.getUsbFileModel
import com.norletor.iqplayer.util.android.toByteArray
import com.norletor.iqplayer.util.string.substringBeforeOccurrence
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Calendar
import timber.log.Timber

/**
 * [MIME_ZIP] mimeType for zip files.
 */
const val MIME_ZIP = "application/zip"

/**
 * [MIME_PNG] mimeType for png files.
 */
const val MIME_PNG = "image/png"

/**
 * [MIME_JPG] mimeType for jpg files.
 */
const val MIME_JPG = "image/jpg"

/**
 * [MIME_JPEG] mimeType for jpeg files.
 */
const val MIME_JPEG = "image/jpeg"

/**
 * [MIME_WEBP] mimeType for webp files.
 */
const val MIME_WEBP = "image/webp"

/**
 * [MIME_WEBP_LOSSY] mimeType for webp_lossy files.
 */
const val MIME_WEBP_LOSSY = "image/webp_lossy"

/**
 * [MIME_WEBP_LOSSLESS] mimeType for webp_lossless files.
 */
const val MIME_WEBP_LOSSLESS = "image/webp_lossless"

/**
 * [MIME_GIF] mimeType for gif files.
 */
const val MIME_GIF = "image/gif"

/**
 * [MIME_PDF] mimeType for pdf files.
 */
const val MIME_PDF = "application/pdf"

/**
 * [MIME_BIN] mimeType for binary files.
 */
const val MIME_BIN = "application/octet-stream"

/**
 * [MIME_NOTEBOOK] mimeType for Notebook files.
 */
const val MIME_NOTEBOOK = "application/x-norletor-notebook"

/**
 * [MIME_DOWNLOADED_BIN] mimeType for binary files that have been downloaded.
 */
const val MIME_DOWNLOADED_BIN = "binary/octet-stream"

/**
 * [MIME_DOWNLOADED_NOTEBOOK] mimeType for notebook files that have been downloaded.
 */
const val MIME_DOWNLOADED_NOTEBOOK = "application/vnd.smart.notebook"

/**
 * [FILE_TITLE_MAX_CHARACTERS] the maximum number of characters for a file title in Workspace.
 */
const val FILE_TITLE_MAX_CHARACTERS = 90

/**
 * Max height to decode bitmap to.
 */
private const val DEFAULT_MAX_HEIGHT = 1080

/**
 * Max width to decode bitmap to.
 */
private const val DEFAULT_MAX_WIDTH = 1920

/**
 * [FILE_BROWSER_PACKAGE_NAME] Android file browser package name
 */
const val FILE_BROWSER_PACKAGE_NAME = "com.android.documentsui"

/**
 * This function returns the compressed bytes of a sampled (resized) Bitmap from the [decode] lambda
 * if [mimeType] is [MIME_JPG], [MIME_JPEG] (always jpeg) or [MIME_PNG] (always png).
 * It returns null for any other [mimeType] or when the image does not need to be sampled down.
 */
fun readSampledBitmapBytesOrNull(mimeType: String, decode: (BitmapFactory.Options) -> Bitmap?): ByteArray? {

    return if (mimeType in listOf(MIME_JPG, MIME_JPEG, MIME_PNG)) {

        // With inJustDecodeBounds set, this first decode allocates no pixels and only fills
        // outWidth and outHeight. On a failed decode these are -1, so the sample size stays 1 and
        // null is returned.
        BitmapFactory.Options()
            .also { it.inJustDecodeBounds = true }
            .also { decode(it) }.run {

                // Example: 4000x3000 gives 2000x1500 at 2, which is still too wide, and 1000x750
                // at 4, so the sample size is 4.
                val sampleSize = calculateMinimumInSampleSize(outWidth, outHeight)

                // A sample size of 1 means the image already fits within 1920x1080. Null is
                // returned then, and not re-encoded bytes.
                if (sampleSize != 1) {

                    // A fresh Options is needed so inJustDecodeBounds is false and this decode
                    // returns real pixels.
                    BitmapFactory.Options()
                        .also { it.inSampleSize = sampleSize }
                        .let { options -> decode(options) }
                        .run {

                            // The decoded bitmap is recycled right after compression, and also
                            // when no format matches, so its pixel memory is freed at once.
                            when (mimeType) {
                                MIME_WEBP_LOSSY, MIME_WEBP_LOSSLESS, MIME_WEBP -> {
                                    this?.toByteArray(getWebpCompressFormat(mimeType))
                                }
                                MIME_JPEG, MIME_JPG -> this?.toByteArray(Bitmap.CompressFormat.JPEG)
                                MIME_PNG -> this?.toByteArray(Bitmap.CompressFormat.PNG)
                                else -> null
                            }.also { this?.recycle() }
                        }
                } else null
            }
    } else null
}

/**
 * Returns the smallest power of two sample size that fits the image into the max width and height.
 */
private fun calculateMinimumInSampleSize(actualWidth: Int, actualHeight: Int): Int {

    var sampleSize = 1

    // Doubling keeps the size a power of two. The loop ends once both halves of the check fit, and
    // never runs for zero or negative sizes.
    while (actualWidth / sampleSize > DEFAULT_MAX_WIDTH || actualHeight / sampleSize > DEFAULT_MAX_HEIGHT) {
        sampleSize *= 2
    }

    return sampleSize
}

private fun getWebpCompressFormat(webpType: String): Bitmap.CompressFormat {

    // The separate lossy and lossless WEBP formats exist only from API 30 (R). Older levels get
    // the single WEBP format.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        when (webpType) {
            MIME_WEBP_LOSSY -> Bitmap.CompressFormat.WEBP_LOSSY
            MIME_WEBP_LOSSLESS -> Bitmap.CompressFormat.WEBP_LOSSLESS
            else -> Bitmap.CompressFormat.WEBP
        }
    } else {
        Bitmap.CompressFormat.WEBP
    }
}

/**
 * Falls back to FILE_PATH_DEFAULT when there is no external files directory or no absolute path.
 */
fun Context.getExternalFileDirectory(): String =
    getExternalFilesDir(null)?.let { it.absolutePath?.substringBeforeOccurrence("/", 4, true) }
        ?: FILE_PATH_DEFAULT

@JvmName("getExternalFileDirectoryOf")
fun getExternalFileDirectory(context: Context): String = context.getExternalFileDirectory()

val File.sizeKb: Long
    get() = if (!this.exists()) {
        0L
    } else {
        // Integer division rounds down, so a 1023-byte file reports 0 KB.
        this.length() / 1024
    }

/**
 * This function can be used to provide a user friendly file searching path
 *
 * E.g. from path of:
 *
 * /storage/emulated/0/shared/files/board/files/What are Wagabond Commands.png
 *
 * We can get
 * Board Files/What are Wagabond Commands.png
 */
fun File.getUserAccessibleFilePath(context: Context): String {
    val filePath = path
    return when {
        // Order matters: "board/files" must be tested before "shared/files", since board paths
        // contain both and the first match wins.
        filePath.contains("board/files") -> {
            "Board Files/${filePath.substringAfter("board/files/")}"
        }
        filePath.contains("Download") -> {
            "Downloads/${filePath.substringAfter("Download/")}"
        }
        filePath.contains("Documents") -> {
            "Documents/${filePath.substringAfter("Documents/")}"
        }
        filePath.contains("shared/files") -> {
            "Public Files/Board Files/${filePath.substringAfter("shared/files/")}"
        }
        filePath.contains(FILE_PATH_USB_API_30) -> {
            // An empty string is returned when no USB model or device id is available.
            val usbFileModel = getUsbFileModel(context) ?: return ""
            val deviceId = usbFileModel.deviceId ?: return ""
            "${usbFileModel.fileModel.name}/${filePath.substringAfter("$FILE_PATH_USB_API_30$deviceId/")}"
        }
        else -> {
            // If "storage/" is absent, substringAfter returns the whole path unchanged.
            filePath.substringAfter("storage/")
        }
    }
}

/**
 * Creates the necessary file path for the contextual file if they did not exist
 *
 * Note that multiple folders will be created if the file path contains multiple
 * level down folders (e.g. share/files/board/files)
 */
fun File.createFoldersIfNeeded() {
    if (!this.exists()) {
        Timber.d("$name folder does not exist. Creating $name folder at $this")
        // mkdirs also creates any missing parent folders. Its result is not checked.
        mkdirs()
    }
    return
}

fun File.getOutputStream() = FileOutputStream(this)

/**
 * Compare the available file location with the given a file to see if the file can fit into
 * the local file location
 * @param newFile The file to be checked if can fit into the local file location
 * @return true if enough free space is available to copy a file given a file size
 * false if not
 */
fun File.canFitFile(newFile: File): Boolean {
    try {
        val filePath = newFile.length()
        // A file with no parent throws here. That is caught below, and the file is then treated as
        // fitting.
        val rootStat = StatFs(this.parentFile!!.absolutePath)
        val sbytes = rootStat.availableBlocksLong * rootStat.blockSizeLong
        Timber.d("File length: $filePath, free space: $sbytes")
        // A zero-length file, or zero reported free space, always counts as fitting.
        if (filePath > sbytes && filePath != 0L && sbytes != 0L) {
            Timber.d("Not enough free space: $sbytes available but required $filePath")
            return false
        }
    } catch (e: Exception) {
        // The local file directory might not available for some reason
        // in this case just make the space assumption is enough
        Timber.d("File location may be unavailable now.")
        e.printStackTrace()
    }
    return true
}

/**
 * A file counts as writeable if either its parent folder or the file itself can be written.
 */
fun File.isWriteable(): Boolean = parentFile?.canWrite() == true || this.canWrite()

/**
 * Function to check if it is an usb file
 * An empty path will always return false.
 */
fun File.isUsb(): Boolean {
    return if (path.isEmpty()) {
        false
    } else {
        // From API 30 a USB file is recognised by its prefix. Below that, any path outside
        // emulated storage counts as USB.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            path.startsWith(FILE_PATH_USB_API_30)
        } else {
            !path.startsWith(FILE_PATH_EMULATED)
        }
    }
}

/**
 *
 * This method copies the bytes of the calling file object to the given file object and logs any exception
 *
 */
fun File.writeToFile(file: File) {
    Timber.d("Attempting to write from file $this to $file")
    var outStream: FileOutputStream? = null
    try {
        outStream = file.getOutputStream()
        // readBytes loads the whole source file into memory at once.
        val result = readBytes()
        outStream.write(result)
    } catch (ex: Exception) {
        Timber.e(ex)
    } finally {
        if (outStream != null) {
            // Runs on failure too, so a partly written target file is still flushed and closed.
            outStream.flushAndCloseStream()
        }
    }
}

/**
 * Flush and close the FileOutputStream safely
 */
fun FileOutputStream.flushAndCloseStream() {
    // sync pushes buffered data to the device before close. close still runs in finally if flush
    // or sync throws.
    try {
        // Flush the data from the buffer to the file.
        flush()
        // `FileOutputStream` can be synced using two methods: 1. `FileOutputStream.getFD().sync()`, 2. `FileDescriptor.sync()`.
        fd.sync()
    } catch (iOException: Exception) {
        // Swallow a possible exception while flushing and closing the stream.
        Timber.d("Exception while flushing output file stream:\n${iOException.message}")
    } finally {
        // close the stream.
        try {
            close()
        } catch (iOException: Exception) {
            Timber.d("Exception while flushing output file stream:\n${iOException.message}")
        }
    }
}

/**
 * Returns whether this PDF file can be opened, i.e. is neither corrupted nor protected.
 */
fun File.isPdfFileAccessible(context: Context): Boolean {
    // Only an IOException gives false. Any other exception reaches the caller.
    return try {
        val pdfiumCore = PdfiumCore(context)
        val parcelFileDescriptor = ParcelFileDescriptor.open(this, ParcelFileDescriptor.MODE_READ_ONLY)
        parcelFileDescriptor.use {
            val pdfDocument = pdfiumCore.newDocument(it)
            pdfiumCore.closeDocument(pdfDocument)
        }
        true
    } catch (ex: IOException) {
        false
    }
}

/**
 * Function to return true if the file does not exist or was last modified more than [retentionDays] days ago.
 * A negative [retentionDays] always returns false.
 */
fun File.hasExceededRetentionDays(retentionDays: Int): Boolean {
    // With zero days the cutoff is now, so any existing file modified earlier has exceeded it.
    if (retentionDays < 0) {
        return false
    }

    if (this.exists()) {
        val calendar = Calendar.getInstance()
        // Subtracts calendar days and keeps the current time of day. A missing file returns true
        // below.
        calendar.add(Calendar.DATE, -(retentionDays))
        val retentionTime = calendar.timeInMillis

        return this.lastModified() < retentionTime
    }

    return true
}

/**
 * Function to limit the character length for a file name.
 * The file titles in Workspace will be displayed a max of 90 characters.
 */
fun String.truncateLongFileName(context: Context): String {
    val ellipsis =
        context.resources.getString(R.string.workspace_lesson_file_is_missing_error_file_title_ellipsis)

    // A 91-character name becomes its first 90 characters plus the ellipsis. Exactly 90 characters
    // stays unchanged.
    return if (length > FILE_TITLE_MAX_CHARACTERS) {
        "${this.take(FILE_TITLE_MAX_CHARACTERS)}$ellipsis"
    } else {
        this
    }
}

/**
 * Check if this file doesnt exists.
 */
fun File.doesNotExist(): Boolean = !this.exists()

/**
 * Checks if this [File] has at least [sizeKb] of free disk space on it's device.
 */
fun File.hasAtLeastSpaceFree(sizeKb: Long): Boolean {
    val freeSpace = this.freeSpace
    // Integer division rounds free space down to whole kilobytes. For example, 2048 free bytes with
    // sizeKb 2 returns true.
    return freeSpace / 1024 >= sizeKb
}

/**
 * Calculate md5 checksum value, this should be called in IO thread.
 * Returns null if the file cannot be read.
 */
@Throws(NoSuchAlgorithmException::class)
fun File.md5(): String? {
    val md = MessageDigest.getInstance("MD5")
    val digestInBytes = ByteArray(8192)

    // A file that cannot be opened returns null and is not thrown.
    val fis = try {
        FileInputStream(this)
    } catch (t: Exception) {
        return null
    }
    return try {
        fis.use {
            var bytesCount = fis.read(digestInBytes)

            // read returns -1 at end of file, which ends the loop.
            while (bytesCount > 0) {
                md.update(digestInBytes, 0, bytesCount)
                bytesCount = fis.read(digestInBytes)
            }
        }
        // The 16-byte MD5 digest becomes 32 lowercase hex characters.
        val bytes = md.digest()
        // convert the bytes to hex format
        bytes.joinToString("") {
            "%02x".format(it)
        }
    } catch (t: Exception) {
        null
    }
}

/**
 * Compose file name with file extension. If the file extension is null or empty,
 * file extension will not be added.
 */
fun composeFileName(name: String, extension: String? = null): String {
    // For example, "notes" and "txt" give "notes.txt", while "notes" with "" stays "notes".
    return if (extension == null || extension.isEmpty()) {
        name
    } else "$name.$extension"
}
