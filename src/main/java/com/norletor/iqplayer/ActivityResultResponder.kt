/*
 * Carries out the action for one processed ActivityResult, fixed at construction, through the
 * single entry point respond. Image results go into the local content panel. Imported files go to
 * the external files view model along with the lesson scope. Opened files start
 * WhiteboardActivity. Error results are either logged through Timber or shown through the external
 * files error UI.
 */
package com.norletor.iqplayer

import android.content.Intent
import android.net.Uri
import com.norletor.commonplayer.util.android.ActivityContext
import com.norletor.commonplayer.util.android.ApplicationContext
import com.norletor.iqplayer.contentpanel.LocalContentUI
import com.norletor.iqplayer.contentsearch.contentpanel.ui.AddContentFileProviderHelper
import com.norletor.iqplayer.lesson.domain.ResourceReader
import com.norletor.iqplayer.template.externalfiles.ExternalFilesErrorUI
import com.norletor.iqplayer.template.externalfiles.ExternalFilesViewModel
import java.io.File
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber

/**
 * Carries out the action that belongs to a processed [ActivityResult].
 */
class ActivityResultResponder(
    private val result: ActivityResult,
    private val lessonScope: CoroutineScope,
    private val activityContext: ActivityContext,
    private val applicationContext: ApplicationContext,
    private val externalFilesErrorUI: ExternalFilesErrorUI,
    private val externalFilesViewModel: ExternalFilesViewModel,
    private val localContentUI: LocalContentUI,
    private val resourceReader: ResourceReader,
    private val isFileLesson: Boolean
) {
    suspend fun respond() {
        when (result) {
            is ActivityResult.GalleryImage -> {
                localContentUI.contentPanel.insertImage(result.image)
            }
            is ActivityResult.CameraImage -> {
                insertCameraImage()
            }
            is ActivityResult.ImportExternalFile -> {
                importExternalFile(result.file)
            }
            is ActivityResult.OpenExternalFile -> {
                openExternalFile(result.uri, result.type, result.allowOpenWbFileInSplitScreen)
            }
            is ActivityResult.SilentError -> {
                // Silent errors are only logged at debug level, so the user sees nothing.
                Timber.d(result.message)
            }
            is ActivityResult.ImportExternalError -> {
                externalFilesErrorUI.showImportExternalFileError()
            }
            is ActivityResult.OpenExternalError -> {
                externalFilesErrorUI.showOpenExternalFileError()
            }
        }
    }

    private suspend fun insertCameraImage() {
        val cameraImageUri = AddContentFileProviderHelper.getUriFromProvider(applicationContext)
        // A camera result carries no MIME type, so JPEG is given explicitly.
        localContentUI.contentPanel.insertImage(cameraImageUri, "image/jpeg")
        // The capture file is cleaned up only after insertImage returns, so the uri it was handed
        // still points at that file during the call.
        AddContentFileProviderHelper.cleanUpCameraCaptureFile(applicationContext)
    }

    private suspend fun importExternalFile(file: File) {
        // The lesson scope and isFileLesson are passed through unchanged, so the view model
        // decides how the import is scoped and handled.
        externalFilesViewModel.importExternalFileIntoLesson(
            lessonScope,
            file,
            resourceReader,
            isFileLesson
        )
    }

    private fun openExternalFile(uri: Uri, type: String?, allowOpenWbFileInSplitScreen: Boolean) {
        val intent = Intent(activityContext, WhiteboardActivity::class.java)
        intent.setDataAndType(uri, type ?: when {
            uri.path!!.lowercase().endsWith(".pdf") -> "application/pdf"
            uri.path!!.lowercase().endsWith(".notebook") -> "application/x-norletor-notebook"
            else -> "*/*"
        })
        // Reuse a WhiteboardActivity already in the task instead of stacking a new one on top
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // The split-screen flag read from the returned intent is forwarded to WhiteboardActivity.
        intent.putExtra("EXTRA_ALLOW_CREATE_OR_OPEN_WB_IN_SPLIT_SCREEN", allowOpenWbFileInSplitScreen)
        activityContext.startActivity(intent)
    }
}
