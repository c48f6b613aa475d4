/*
 * Turns an IntentResult into an IntentResponse that holds either an opened LessonContext or an
 * IntentError naming the offending path. respond() moves to the dispatcher, IO by default. From
 * there, remote results go to the cloud opener, local results go by extension to the notebook or
 * PDF opener, and empty results either restore the saved lesson or create a new notebook. The
 * injected lambdas do the actual opening; this class runs the checks (file existence, free space,
 * PDF readability, cloud availability) and picks which lambda to call. The held
 * PersistentLessonState is handed over only when its path equals the file being opened.
 */
package com.norletor.iqplayer

import com.norletor.iqplayer.lesson.domain.LessonContext
import android.content.ContentValues
import com.norletor.commonplayer.boardsupport.BoardSettingsInstance
import com.norletor.commonplayer.util.android.ApplicationContext
import com.norletor.homescreen.clientapi.HomeScreenContract
import com.norletor.iqplayer.IntentErrorType.FileNotFound
import com.norletor.iqplayer.IntentErrorType.NotEnoughDiskSpace
import com.norletor.iqplayer.IntentErrorType.PdfImportFailure
import com.norletor.iqplayer.IntentErrorType.UnsupportedFileType
import com.norletor.iqplayer.IntentErrorType.UnsupportedSourcePathForIqPro
import com.norletor.iqplayer.IntentResult.Empty
import com.norletor.iqplayer.IntentResult.LocalFile
import com.norletor.iqplayer.IntentResult.RemoteFile
import com.norletor.iqplayer.files.glue.FileHelperImpl
import com.norletor.iqplayer.notebook.adapter.internal.WhiteboardFileData
import com.norletor.iqplayer.notebook.adapter.internal.creation.AssetProviderImpl
import com.norletor.iqplayer.notebook.adapter.internal.creation.DateProviderImpl
import com.norletor.iqplayer.notebook.adapter.internal.creation.NotebookFileCreatorImpl
import com.norletor.iqplayer.notebook.adapter.internal.creation.RegionProviderImpl
import com.norletor.iqplayer.persistentlessonstate.PersistentLessonState
import com.norletor.iqplayer.persistentlessonstate.PersistentLessonType
import com.norletor.iqplayer.util.contentservices.ContentServicesHelper
import com.norletor.iqplayer.util.io.sizeKb
import com.norletor.iqplayer.util.io.getUserAccessibleFilePath
import com.norletor.iqplayer.util.io.hasAtLeastSpaceFree
import com.norletor.iqplayer.util.io.isPdfFileAccessible
import com.norletor.iqplayer.util.io.isUsb
import com.norletor.iqplayer.util.resources.LessonValidator
import com.norletor.iqplayer.workspace.viewmodel.NotebookCopyNotificationViewModel
import java.io.File
import java.util.Date
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Failure response with no lesson. Callers pass "" as the path where no file path applies (remote
 * content not found, unsupported source).
 */
fun respondWithError(type: IntentErrorType, path: String) = IntentResponse(
    null, IntentError(type, path)
)

/**
 * Success response: the receiver lesson and no error.
 */
fun LessonContext.respondWithLesson() = IntentResponse(
    this, null
)

/**
 * openNotebookFile gets the path, whether the file was just created and the matching saved state.
 * openPdfFile gets the path to open, the conversion target or null when an existing conversion is
 * opened, and the saved state. openLppFile gets a content id and an optional transaction id.
 */
class ActivityIntentResponder(
    private val result: IntentResult,
    private val persistentLessonState: PersistentLessonState?,
    private val applicationContext: ApplicationContext,
    private val notebookCopyNotificationViewModel: NotebookCopyNotificationViewModel,
    private val openNotebookFile: (String, Boolean, PersistentLessonState?) -> LessonContext,
    private val openPdfFile: (String, String?, PersistentLessonState?) -> LessonContext,
    private val openLppFile: suspend (String, String?) -> LessonContext,
    private val contentServicesHelper: ContentServicesHelper,
    private val lessonValidator: LessonValidator?,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    suspend fun respond() = withContext(dispatcher) {
        Timber.d("Open Lesson Respond: $result")

        // Exhaustive over the three result kinds, and each branch returns the IntentResponse.
        when (result) {
            is RemoteFile -> openRemoteFile(result.contentId, result.transactionId)
            is LocalFile -> openLocalFile(result.path)
            is Empty -> respondToEmptyIntent(result)
        }
    }

    @Suppress("unused")
    private suspend fun openHardcodedLocalNotebookFile() = run {
        val path = File(applicationContext.filesDir, "whiteboard.notebook").path
        openLocalFile(path)
    }

    // Existence is checked before the extension. The extension is lowercased, so "Lesson.PDF" goes
    // to the PDF path, and any other extension becomes UnsupportedFileType.
    private suspend fun openLocalFile(localPath: String): IntentResponse {
        val localFile = File(localPath)

        if (localFile.exists().not()) {
            return respondWithError(FileNotFound, localPath)
        }

        val fileExtension = localFile.extension.lowercase()

        return when (fileExtension) {
            "notebook" -> openLocalNotebookFile(localPath, isNewNotebookFile = false)
            "pdf" -> openLocalPdfFile(localFile)
            else -> respondWithError(UnsupportedFileType, localPath)
        }
    }

    // isNewNotebookFile is true only when called from openNewNotebookLesson.
    private fun openLocalNotebookFile(localPath: String, isNewNotebookFile: Boolean): IntentResponse {
        val persistentLessonState = persistentLessonStateIfPathAndChecksumMatch(localPath)
        return openNotebookFile(localPath, isNewNotebookFile, persistentLessonState).respondWithLesson()
    }

    // For example, "/x/report.pdf" pairs with "/x/report_pdf.notebook". An existing conversion is
    // opened even when disk space is low; the space and readability checks run only when a new
    // conversion is needed.
    private suspend fun openLocalPdfFile(localFile: File): IntentResponse {
        // The converted notebook lives next to the PDF
        val pdfConversionFile = File(localFile.parentFile?.path, "${localFile.nameWithoutExtension}_pdf.notebook")

        val pdfConversionFilePath = pdfConversionFile.path
        val persistentLessonState = persistentLessonStateIfPathAndChecksumMatch(localFile.path)

        return when {
            pdfConversionFile.exists() -> openPdfFile(pdfConversionFile.path, null, persistentLessonState).respondWithLesson()
            // Requires the parent directory to have at least the PDF's size in KB free; a file
            // with no parent counts as having no space.
            !spaceIsAvailableFor(localFile) -> respondWithError(NotEnoughDiskSpace, localFile.path)
            !isPdfAccessible(localFile) -> {
                respondWithError(PdfImportFailure, localFile.path)
            }

            else -> {
                // The copy notice is shown only when file saving is enabled or the conversion
                // target is on USB. It runs on the main dispatcher, and opening resumes on this
                // class's dispatcher afterwards.
                if (App.boardSettings.isFileSavingEnabled() || pdfConversionFile.isUsb()) {
                    withContext(Dispatchers.Main) {
                        val filePath = localFile.getUserAccessibleFilePath(applicationContext)
                        notebookCopyNotificationViewModel.showAndHideAfter(filePath)
                    }
                }
                openPdfFile(localFile.path, pdfConversionFilePath, persistentLessonState).respondWithLesson()
            }
        }
    }

    // Plain string equality on the path, with no canonicalization; a null held state always gives
    // null.
    private fun persistentLessonStateIfPathAndChecksumMatch(path: String): PersistentLessonState? {
        val isMatchingPath = (persistentLessonState?.path == path)
        Timber.d("Restore Shared Lesson: Path $path Matches: $isMatchingPath: Checksum matches: true")
        return persistentLessonState.takeIf { isMatchingPath }
    }

    private fun spaceIsAvailableFor(file: File) = file.parentFile?.let { it.hasAtLeastSpaceFree(file.sizeKb) } ?: false

    private fun isPdfAccessible(file: File) = file.isPdfFileAccessible(applicationContext)

    private suspend fun openRemoteFile(contentId: String, transactionId: String?): IntentResponse {
        // A null lessonValidator counts as unavailable, so the result is FileNotFound with an
        // empty path.
        val isContentIdExistInXML = lessonValidator?.isCloudLessonAvailable(contentId) == true

        if (!isContentIdExistInXML) {
            return respondWithError(FileNotFound, "")
        }

        return openLppFile(contentId, transactionId).respondWithLesson()
    }

    private suspend fun respondToEmptyIntent(result: Empty): IntentResponse {
        // Checked first, so an unsupported source returns an error even when a saved lesson is set
        // to reopen.
        if (result.isIqProUnsupportedSource) {
            return respondWithError(UnsupportedSourcePathForIqPro, "")
        }

        return when {
            // The saved lesson comes back only if it is cloud-typed, file saving is enabled or its
            // path is on USB; otherwise a new notebook is opened in its place.
            persistentLessonState?.reopenOnActivityStart == true -> {
                val isCloudLessonOrPersistentSavingIsEnabled = persistentLessonState.type == PersistentLessonType.Cloud ||
                    App.boardSettings.isFileSavingEnabled() ||
                    File(persistentLessonState.path).isUsb()

                if (isCloudLessonOrPersistentSavingIsEnabled) {
                    openSavedLesson(persistentLessonState)
                } else {
                    openNewNotebookLesson()
                }
            }

            else -> openNewNotebookLesson()
        }
    }

    // For Local the stored path is a file path; for any other type it is used as a content id.
    private suspend fun openSavedLesson(it: PersistentLessonState) =
        if (it.type == PersistentLessonType.Local) {
            openLocalFile(it.path)
        } else {
            openRemoteFile(it.path, null)
        }

    // Creates a new file on every call. isRemoteStorageDefault picks local or remote creation, and
    // for remote the created file's path serves as the content id.
    private suspend fun openNewNotebookLesson() = run {
        val newNotebookFileCreator = NotebookFileCreatorImpl(
            FileHelperImpl(applicationContext),
            DateProviderImpl(applicationContext),
            RegionProviderImpl(applicationContext),
            AssetProviderImpl(applicationContext),
            contentServicesHelper
        )

        if (App.boardSettings.isRemoteStorageDefault().not()) {
            val newNotebookFile = newNotebookFileCreator.createLocalFile()
            addToHomeScreenRecent(newNotebookFile)
            openLocalNotebookFile(newNotebookFile.path, true)
        } else {
            val newNotebookFile = newNotebookFileCreator.createRemoteFile(applicationContext)
            addToHomeScreenRecent(newNotebookFile)
            openRemoteFile(newNotebookFile.path, null)
        }
    }

    // Skipped when isIqProEnabled() is true. The uri authority matches hosts that
    // ActivityIntentProcessor handles: ".local" reopens the path as a local file, and ".cs" needs
    // a UUID last segment. The timestamp is the current epoch milliseconds.
    private fun addToHomeScreenRecent(file: WhiteboardFileData) {
        if (!BoardSettingsInstance.getBoardSettings(applicationContext).isIqProEnabled()) {
            val values = ContentValues().apply {
                put("name", file.displayName)
                put("shortcutType", 0)
                put("mimeType", "application/x-norletor-notebook")
                put("dateModified", Date().time)
                put("appPackage", "com.norletor.notebookplayer")
                if(App.boardSettings.isRemoteStorageDefault()) {
                    put("uri", "content://vnd.smart.notebookplayer.cs/${file.path}")
                } else {
                    put("uri", "content://vnd.smart.notebookplayer.local/${file.path}")
                }
            }

            applicationContext.contentResolver.insert(HomeScreenContract.CONTENT_URI_RECENT, values)
        }
    }
}
