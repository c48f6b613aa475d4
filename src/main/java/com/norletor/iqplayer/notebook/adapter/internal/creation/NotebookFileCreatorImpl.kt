/*
 * Creates blank notebook files either on local storage or by upload to the content services,
 * running both on the injected dispatcher, which is IO by default. Each name is the current
 * formatted time plus the .notebook suffix. The local path picks a directory by user and writes a
 * blank file there. The remote path picks a preview image identifier by service region and
 * subdomain, then uploads the blank data bytes.
 */
package com.norletor.iqplayer.notebook.adapter.internal.creation

import com.norletor.commonframework.SMARTDirs
import com.norletor.commonframework.SMARTUserHandle
import com.norletor.commonplayer.util.android.ApplicationContext
import com.norletor.iqplayer.files.sharedadapter.FileHelper
import com.norletor.iqplayer.notebook.adapter.internal.WhiteboardFileData
import com.norletor.iqplayer.util.contentservices.ContentServicesHelper
import com.norletor.iqplayer.util.contentservices.ContentServicesResourceType
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NotebookFileCreatorImpl(
    private val fileHelper: FileHelper,
    private val dateProvider: DateProvider,
    private val regionProvider: RegionProvider,
    private val assetProvider: AssetProvider,
    private val contentServicesHelper: ContentServicesHelper,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : NotebookFileCreator {

    /**
     * Two calls within the same second produce the same name, because the time text stops at
     * seconds.
     */
    override suspend fun createLocalFile(): WhiteboardFileData = withContext(dispatcher) {
        val newFileName = buildNewFileName()

        // ensure the directory ends in File.separator before appending the file name
        val directory = buildString {
            append(getDirectory())
            // This checks the builder's text so far, which is the directory alone: '/x/files'
            // gains a separator before the name, while '/x/files/' is left as it is.
            endsWith(File.separator).let { if (it) { /* do nothing */ } else append(File.separator) }
            append(newFileName)
        }

        fileHelper.writeBlankNotebookFile(
            path = directory,
        )

        WhiteboardFileData(displayName = newFileName, path = directory)
    }

    override suspend fun createRemoteFile(context: ApplicationContext): WhiteboardFileData = withContext(dispatcher) {
        // get csid preview image id for blank nb
        val serviceRegion = regionProvider.getServiceRegion()
        val subDomain = regionProvider.getWebServiceSubDomain()
        // Both regions and all three subdomains have entries in the table, so the throw is reached
        // only if the table loses a combination.
        val previewCsid = BLANK_PREVIEW_LOOKUP_TABLE[serviceRegion]?.get(subDomain)
            ?: throw NullPointerException("Preview image CSID is null!")

        val newFileName = buildNewFileName()

        // upload lpp file, get returned file path
        val newFilePath = contentServicesHelper.uploadLPP(
            buffer = assetProvider.lppBytes,
            mimeType = "application/x-norletor-notebook",
            fileName = newFileName,
            previewCsId = previewCsid,
            resourceType = ContentServicesResourceType.LESSONS,
        )

        WhiteboardFileData(displayName = newFileName, path = newFilePath)
    }

    //region private methods
    private fun buildNewFileName() = dateProvider.currentDateTime() + ".notebook"

    /**
     * The default user writes to the shared files directory, which is created if absent. Any other
     * user writes to the board files directory, which must be non-null or this throws.
     */
    private fun getDirectory(): String =
        if (SMARTUserHandle.isDefaultUser())
            getSharedFilesDir()
        else
            SMARTDirs.getSMARTBoardFilesDir()!!

    private fun getSharedFilesDir(): String {
        val dir = SMARTDirs.getSMARTSharedFilesDir()
        val smartSharedFilesDir = File(dir)
        if (!smartSharedFilesDir.exists())
            smartSharedFilesDir.mkdirs()
        return dir!!
    }
    //endregion
}
