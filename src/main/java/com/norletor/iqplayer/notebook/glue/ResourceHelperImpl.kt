/*
 * Writes lesson resources out as files in a working directory and maps resource paths back to
 * lesson resources. addResourceForFilePath copies a resource's stream into a file named from its
 * ID plus an extension taken from its MIME type, and returns that file's path. resolveFileResource
 * turns three fixed IDs into math placeholder resources and treats any other path as a file
 * resource.
 */
package com.norletor.iqplayer.notebook.glue

import android.content.Context
import android.webkit.MimeTypeMap
import com.norletor.commondynamiccontentlib.WidgetsManifest
import com.norletor.iqplayer.lesson.domain.FileLessonResource
import com.norletor.iqplayer.lesson.domain.LessonResource
import com.norletor.iqplayer.lesson.domain.MathPlaceholderLessonResource
import com.norletor.iqplayer.lesson.domain.ResourceReader
import com.norletor.iqplayer.notebook.adapter.ResourceHelper
import com.norletor.iqplayer.util.io.composeFileName
import kotlinx.coroutines.CoroutineScope
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

/**
 * Resource IDs that resolveFileResource maps to MathPlaceholderLessonResource with the given name
 * instead of a file resource.
 */
private val mathNamesByResourceId = mapOf(
    "d9597762-41f1-42be-82d2-f4edf3f7e62e" to "ruler",
    "bd22e325-e02e-4b72-8cd4-f458e2c9d76e" to "protractor",
    "3471d331-03d5-474c-86c7-dfe33ed17add" to "geodreieck",
)
class ResourceHelperImpl(
    private val scope: CoroutineScope,
    private val context: Context,
    private val resourceWorkDirPath: String,
    private val resourceReader: ResourceReader
): ResourceHelper {

    private val widgetsManifest = WidgetsManifest(context, scope)

    @Throws(IOException::class)
    override fun addResourceForFilePath(resourceId: UUID, resource: LessonResource): String {
        val inputStream = resourceReader.openResource(resource)
        // use closes the reader's stream even if writing fails, and run exposes its mimeType and
        // stream.
        return inputStream.use {
            inputStream.run {
                // "image/animatedgif" is mapped to "gif" directly; other types go through
                // MimeTypeMap, and an unknown type gives an empty extension instead of null.
                val fileExtension = if (mimeType == "image/animatedgif") {
                    "gif"
                } else {
                    MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType).orEmpty()
                }
                val fileName =
                    composeFileName(resourceId.toString(), fileExtension)
                val resourceFile = File("$resourceWorkDirPath/$fileName")
                // Creates any missing parent directories first.
                resourceFile.parentFile?.mkdirs()
                // If the file already exists, createNewFile leaves it in place and
                // FileOutputStream then truncates it, so the old content is replaced.
                resourceFile.createNewFile()
                FileOutputStream(resourceFile).use { resourceFileStream ->
                    stream.copyTo(resourceFileStream)
                }
                resourceFile.path
            }
        }
    }

    override fun resolveFileResource(resourcePath: String): LessonResource {
        // The path must equal a key exactly; anything else, including a near match, becomes a
        // FileLessonResource.
        return when (val name = mathNamesByResourceId[resourcePath]) {
            null -> FileLessonResource(resourcePath)
            else -> MathPlaceholderLessonResource(name)
        }
    }
}
