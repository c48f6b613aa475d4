/*
 * Implements the file operations behind FileHelper using local paths: it reads and writes bytes or
 * streams, deletes single files or whole directory trees, moves and copies paths, and writes
 * bundled app assets as notebook, HTML or XML templates. Each writing method creates the missing
 * parent folders before opening its output stream. The widget manifest is built only when a widget
 * source is first requested, and that request blocks the calling thread until the manifest
 * replies.
 */
package com.norletor.iqplayer.files.glue

import com.norletor.commondynamiccontentlib.WidgetsManifest
import com.norletor.commondynamiccontentshared.models.WidgetCapability
import com.norletor.commonplayer.util.android.ApplicationContext
import com.norletor.iqplayer.files.sharedadapter.FileHelper
import com.norletor.iqplayer.files.sharedadapter.ZipHelper
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import kotlin.io.use
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.runBlocking
import timber.log.Timber

class FileHelperImpl(val context: ApplicationContext) : FileHelper {

    /**
     * Built on the first getCdcSourceOrNull call and tied to a main-thread coroutine scope.
     */
    private val cdcManifest by lazy { WidgetsManifest(context, MainScope()) }

    override fun zipHelper(path: String): ZipHelper {
        return ZipHelperImpl(path)
    }

    override fun readFile(path: String): ByteArray {
        Timber.v("Reading $path")
        return FileInputStream(path).use { stream ->
            stream.readBytes()
        }
    }

    override fun writeFile(path: String, content: ByteArray) {
        Timber.v("Writing $path")
        makeParentDir(path)
        FileOutputStream(path).use { stream ->
            stream.write(content)
        }
    }

    override fun writeFile(path: String, content: InputStream) {
        Timber.v("Writing $path")
        makeParentDir(path)
        FileOutputStream(path).use { stream ->
            content.copyTo(stream)
        }
    }

    /**
     * Return values are ignored, so a path that does not exist or cannot be removed passes
     * silently.
     */
    override fun deleteFile(path: String) {
        Timber.v("Deleting $path")
        val file = File(path)
        if (file.isDirectory) {
            file.deleteRecursively()
        } else {
            file.delete()
        }
    }

    override fun fileExists(path: String): Boolean {
        return File(path).exists()
    }

    override fun writeShoutItOutFile(path: String) {
        writeAssetFile(path, "templates/notebooks/shout_it_out.notebook")
    }

    override fun writeVideoFile(path: String) {
        writeAssetFile(path, "prepared_page_content/youtube_video.notebook")
    }

    override fun writeLabPlayerFile(path: String) {
        writeAssetFile(path, "lab/lab_player.html")
    }

    override fun writeBlankNotebookFile(path: String) {
        writeAssetFile(path, "templates/notebooks/whiteboard.notebook")
    }

    override fun writeCdcMetadataFile(path: String) {
        writeAssetFile(path, "prepared_page_content/cdc_metadata.xml")
    }

    override fun moveFile(sourcePath: String, destPath: String) {
        Timber.v("Moving $sourcePath to $destPath")
        if (!File(sourcePath).renameTo(File(destPath))) {
            // A rename cannot cross filesystems or create missing folders, so copy and then delete.
            File(sourcePath).copyRecursively(File(destPath), overwrite = true)
            // Reached only after the copy succeeds, because copyRecursively throws on failure by
            // default.
            File(sourcePath).deleteRecursively()
        }
    }

    override fun copyFile(sourcePath: String, destPath: String, overwrite: Boolean) {
        Timber.v("Copying $sourcePath to $destPath")
        // With overwrite false, an existing destination makes copyRecursively throw instead of
        // replacing it; this handles both single files and folders.
        File(sourcePath).copyRecursively(File(destPath), overwrite)
    }

    @Throws(InterruptedException::class)
    override fun getCdcSourceOrNull(type: String, version: String): String? {
        Timber.v("Asking for CDC source of $type, $version")
        // Blocks the caller until the suspending lookup returns, then yields the sources
        // directory, or null when the manifest has no sources for this type and version.
        return runBlocking {
            cdcManifest.getWidgetSources(
                type,
                version,
                listOf(
                    WidgetCapability.NETWORK_CONNECTION,
                    WidgetCapability.WHITEBOARD,
                ),
            )?.run {
                sourcesDir
            }.also {
                if (it == null) {
                    Timber.w("Unable to get CDC source for type: $type version: $version")
                }
            }
        }
    }

    private fun writeAssetFile(filePath: String, assetPath: String) {
        Timber.v("Writing asset $assetPath to $filePath")
        makeParentDir(filePath)
        // The output file is created or truncated before the asset is opened, and both streams are
        // closed by use even if copying throws.
        FileOutputStream(filePath).use { stream ->
            context.assets.open(assetPath).use { asset -> asset.copyTo(stream) }
        }
    }

    private fun makeParentDir(path: String) {
        // The path must have a parent folder, because a bare name gives a null parentFile; mkdirs
        // quietly returns false when the folder already exists.
        File(path).parentFile!!.mkdirs()
    }
}
