/*
 * Stores preview bytes as files in a working directory, running every read and write on the
 * injected dispatcher. Both save and load build the file path from the request through toPath,
 * which creates the working directory first if it is missing. Load checks that the file exists and
 * returns null when it does not, instead of reading.
 */
package com.norletor.iqplayer.preview.adapter

import com.norletor.iqplayer.files.sharedadapter.FileHelper
import com.norletor.iqplayer.preview.domain.PreviewDataStore
import com.norletor.iqplayer.preview.domain.PreviewRequest
import com.norletor.iqplayer.util.math.intX
import com.norletor.iqplayer.util.math.intY
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class FilePreviewDataStore(

    private val workingDir: String,
    private val fileHelper: FileHelper,
    private val fileDispatcher: CoroutineDispatcher
) : PreviewDataStore {

    override suspend fun save(request: PreviewRequest, buffer: ByteArray) = withContext(fileDispatcher) {
        fileHelper.writeFile(request.toPath(), buffer)
    }

    override suspend fun load(request: PreviewRequest): ByteArray? = withContext(fileDispatcher) {
        if (fileHelper.fileExists(request.toPath()).not()) return@withContext null

        fileHelper.readFile(request.toPath())
    }

    private fun PreviewRequest.toPath(): String {

        val workingDirFile = File(workingDir)
        if (workingDirFile.exists().not()) workingDirFile.mkdirs()

        // The name combines page id, both size values and mustBeSaved, so requests differing in
        // any of these map to separate files.
        return "$workingDir/$pageId-${size.intX}x${size.intY}-${mustBeSaved}"
    }
}
