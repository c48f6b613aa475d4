/*
 * Turns a finished activity's request code, result code and returned intent into a single
 * ActivityResult value, doing the work on the given dispatcher. A result code other than RESULT_OK
 * stops processing at once with a silent error. Otherwise the request code picks a branch. The two
 * file branches each build an ExternalFileValidator over the same context and intent and call
 * validateFile. They read the validator's file or uri only after validateFile returns SUCCESS.
 */
package com.norletor.iqplayer

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.norletor.iqplayer.template.externalfiles.ExternalFileValidator
import com.norletor.iqplayer.template.externalfiles.ValidationError
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Processes android activity results and parses the information into an ActivityResult.
 */
class ActivityResultProcessor(
    private val requestCode: Int,
    private val resultCode: Int,
    private val intent: Intent?,
    private val context: Context,
    private val dispatcher: CoroutineDispatcher = Dispatchers.Default
) {
    /**
     * withContext runs validation on the injected dispatcher, which is Default unless one is
     * passed in. The result code is checked before the request code, so a cancelled pick gives
     * SilentError for every request code, including 1202.
     */
    suspend fun process(): ActivityResult = withContext(dispatcher) {
        if (resultCode != Activity.RESULT_OK) {
            ActivityResult.SilentError("Activity result failed. Code: $resultCode")
        } else {
            // Request codes: 1200 gallery image, 1201 camera image, 1202 import file, 1203 open file
            when (requestCode) {
                1200 -> processGalleryImage()
                // The camera branch carries no data, because the responder later fetches the
                // captured image through the file provider.
                1201 -> ActivityResult.CameraImage
                1202 -> processImportExternalFile()
                1203 -> processOpenExternalFile()
                else -> ActivityResult.SilentError("Unrecognized activity request code.")
            }
        }
    }

    private fun processGalleryImage(): ActivityResult {
        if (intent == null) {
            return ActivityResult.SilentError("Insert gallery image cancelled. Intent was null.")
        }
        // By this point intent is smart-cast to non-null, because of the early return above.
        val image = intent.data
        return if (image == null) {
            ActivityResult.SilentError("Insert gallery image failed. Image uri was null.")
        } else {
            ActivityResult.GalleryImage(image)
        }
    }

    private fun processImportExternalFile(): ActivityResult {
        val externalFileValidator = ExternalFileValidator(context, intent)
        val validationResult = externalFileValidator.validateFile()
        return if (validationResult == ValidationError.SUCCESS) {
            // The file is only asserted non-null here, on the SUCCESS branch.
            ActivityResult.ImportExternalFile(externalFileValidator.file!!)
        } else {
            // Kotlin's nullable toString yields "null" when the validator never produced a file,
            // so the message still builds.
            ActivityResult.ImportExternalError(
                validationResult.errorString("Import", externalFileValidator.file.toString())
            )
        }
    }

    private fun processOpenExternalFile(): ActivityResult {
        val externalFileValidator = ExternalFileValidator(context, intent)
        // The open path reads the validator's uri instead of its file.
        val validationResult = externalFileValidator.validateFile(false)
        return if (validationResult == ValidationError.SUCCESS) {
            // This defaults to false when the extra is absent, and the responder copies it onto
            // the intent that starts WhiteboardActivity.
            val allowOpenWbFileInSplitScreen =
                intent!!.getBooleanExtra("EXTRA_ALLOW_CREATE_OR_OPEN_WB_IN_SPLIT_SCREEN", false)
            ActivityResult.OpenExternalFile(
                externalFileValidator.uri!!,
                intent.type,
                allowOpenWbFileInSplitScreen
            )
        } else {
            ActivityResult.OpenExternalError(
                validationResult.errorString("Open", externalFileValidator.uri.toString())
            )
        }
    }
}
