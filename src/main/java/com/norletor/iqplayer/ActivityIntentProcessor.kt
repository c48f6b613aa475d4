/*
 * Turns the data URI of an incoming Intent into an IntentResult by switching on the URI host. Each
 * known document or file provider has its own normalizer that maps the URI to an absolute local
 * path. Two hosts are instead treated as remote content named by a UUID. process() must run first,
 * because it sets the lateinit data, host and path fields that every private helper reads. An
 * empty normalized path becomes Empty, and the local-storage branch can also tag the Intent with a
 * create-type extra before returning LocalFile.
 */
package com.norletor.iqplayer

import android.content.Intent
import android.net.Uri

import com.norletor.commonframework.SMARTDirs
import com.norletor.commonplayer.util.android.ApplicationContext
import com.norletor.iqplayer.IntentResult.Empty
import com.norletor.iqplayer.IntentResult.LocalFile
import com.norletor.iqplayer.IntentResult.RemoteFile
import com.norletor.iqplayer.notebook.LocalFileLocation
import com.norletor.iqplayer.notebook.getFileLocation
import com.norletor.iqplayer.notebook.getStandardizedUsbPath
import com.norletor.iqplayer.notebook.isNotFromFilesApp
import com.norletor.iqplayer.util.io.getExternalFileDirectory
import com.norletor.iqplayer.util.uri.checkedToDownloadsPathOrNull
import com.norletor.iqplayer.util.uri.hasDownloadPath
import com.norletor.iqplayer.util.uri.toCanonicalUri
import com.norletor.iqplayer.util.uri.toDownloadsPathOrNull
import com.norletor.iqplayer.util.uuid.isUuid

import java.io.File

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import timber.log.Timber

class ActivityIntentProcessor(
    private val context: ApplicationContext,
    private val intent: Intent,
    private val dispatcher: CoroutineDispatcher = Dispatchers.Default
) {
    /**
     * Assigned only inside process(); reading these before it has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var data: Uri
    private lateinit var host: String
    private lateinit var path: String

    suspend fun process(): IntentResult = withContext(dispatcher) {
        Timber.d("Open Lesson Process Intent: data=${intent.data} host=${intent.data?.host} path=${intent.data?.path}")
        // A missing URI or host yields Empty(false): no source to open, and not flagged as
        // unsupported.
        data = intent.data ?: return@withContext Empty(false)
        host = data.host ?: return@withContext Empty(false)
        // A null path becomes "", which the local handlers turn into Empty, so no null reaches
        // them.
        path = data.path.orEmpty()
        // Each host picks a normalizer and an options pair. For example, a host of
        // "com.norletor.homescreen.fileprovider" with path "/root/a/b.notebook" gives
        // LocalFile("a/b.notebook"), because only the "/root/" prefix is stripped.
        return@withContext when (host) {
            "org.chromium.chrome.FileProvider", "org.mozilla.firefox.feature.downloads.fileprovider" -> processLocalFile(normalizedDownloadPath(), ProcessLocalFileOptions())
            "com.android.providers.downloads.documents" -> processLocalFile(normalizedDownloadsDocumentsPath(), ProcessLocalFileOptions())
            "com.android.providers.media.documents" -> processLocalFile(normalizedMediaDocumentsPath(), ProcessLocalFileOptions())
            "com.android.externalstorage.documents" -> processLocalFile(normalizedLocalStoragePath(), ProcessLocalFileOptions(true, false))
            "com.norletor.lumiodocumentsprovider.documents" -> processRemoteFile()
            "vnd.smart.notebookplayer.local" -> processLocalFile(path, ProcessLocalFileOptions())
            "vnd.smart.notebookplayer.cs" -> processRemoteFile()
            "com.norletor.homescreen.fileprovider" -> processLocalFile(path.removePrefix("/root/"), ProcessLocalFileOptions())
            "media" -> processLocalFile(normalizedMediaPath(), ProcessLocalFileOptions())
            else -> processLocalFile(normalizedPathOfLastResort(), ProcessLocalFileOptions(false, true))
        }
    }

    /**
     * An empty path means the normalizer rejected the URI, so the result carries the options'
     * unsupported-source flag. Otherwise the CREATE_TYPE extra may be written into the same Intent
     * object, so any later reader of that Intent sees it.
     */
    private fun processLocalFile(localFilePath: String, options: ProcessLocalFileOptions): IntentResult =
        if (localFilePath.isEmpty())
            Empty(options.isIqProUnsupportedSource)
        else {
            if (options.addCreateFlag) intent.putExtra("com.norletor.notebookplayer.intent.extra.CREATE_TYPE", "EXTENDED_WHITEBOARD")
            LocalFile(localFilePath)
        }

    /**
     * Only a UUID last segment is accepted, e.g. ".../cs/<uuid>" gives RemoteFile(uuid,
     * transactionId); the transaction id extra may be absent and stays null.
     */
    private fun processRemoteFile(): IntentResult =
        data.lastPathSegment?.let {
            if (it.isUuid()) {
                val transactionId = intent.getStringExtra("remoteFileTransactionId")
                RemoteFile(it, transactionId)
            } else Empty(false)
        } ?: Empty(false)

    /**
     * Only the last segment is kept, so any directories in the URI path are dropped: a last
     * segment of "a.pdf" gives "<external dir>/Download/a.pdf".
     */
    private fun normalizedDownloadPath(): String =
        data.lastPathSegment?.let { File(downloadsPath, it).path }.orEmpty()

    /**
     * Takes the text after the first "/" of the canonical URI's last segment, e.g. "x/y.pdf" gives
     * "y.pdf"; a segment without "/" is returned unchanged.
     */
    private fun normalizedMediaPath(): String =
        data.toCanonicalUri(context).lastPathSegment?.substringAfter("/").orEmpty()

    /**
     * The document prefix is swapped for a real root. For USB, every ":" becomes "/" first, so
     * "/document/VOL:dir/f.pdf" becomes the USB path followed by "VOL/dir/f.pdf". Paths not from
     * the files app, and unknown locations, give "".
     */
    private fun normalizedLocalStoragePath(): String =
        if (path.isNotFromFilesApp(context)) ""
        else when (path.getFileLocation(context)) {
            LocalFileLocation.BOARD -> path.replace("/document/board_files:", SMARTDirs.getSMARTBoardFilesDir())
            LocalFileLocation.PUBLIC -> path.replace("/document/public_files:", SMARTDirs.getSMARTSharedFilesDir())
            LocalFileLocation.USB -> path.replace(":", "/").replaceFirst("/document/", getStandardizedUsbPath())
            else -> ""
        }

    /**
     * The raw path is tried first; the context-based lookup on the whole URI runs only when that
     * returns null, and "" results when both fail.
     */
    private fun normalizedDownloadsDocumentsPath(): String =
        path.toDownloadsPathOrNull() ?: data.checkedToDownloadsPathOrNull(context).orEmpty()

    private fun normalizedMediaDocumentsPath(): String =
        data.toCanonicalUri(context).lastPathSegment?.toDownloadsPathOrNull().orEmpty()

    // Accepts only paths that resolve inside the downloads directory
    private fun normalizedPathOfLastResort(): String =
        if (!path.hasDownloadPath()) ""
        else when {
            // The path is already absolute under the downloads directory and is used unchanged.
            path.startsWith(downloadsPath) -> path
            // Otherwise the path is rebuilt from the last segment; a null segment gives "", which
            // fails this prefix test and falls through to "".
            normalizedDownloadPath().startsWith(downloadsPath) -> normalizedDownloadPath()
            else -> ""
        }

    /**
     * A getter, so it is recomputed on each access from getExternalFileDirectory's current result.
     */
    private val downloadsPath get() = getExternalFileDirectory(context) + "/Download"
}
