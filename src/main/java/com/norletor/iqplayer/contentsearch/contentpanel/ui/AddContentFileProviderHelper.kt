package com.norletor.iqplayer.contentsearch.contentpanel.ui

import android.content.Context
import android.net.Uri

import androidx.core.content.FileProvider

import java.io.File

object AddContentFileProviderHelper {


    /** Create a file Uri for saving a camera image. */
    fun getUriFromProvider(context: Context): Uri {
        // Every call points at the same file name, so a new capture overwrites the previous one
        // until cleanUpCameraCaptureFile deletes it.
        return FileProvider.getUriForFile(
            context,
            ADD_CONTENT_FILE_PROVIDER_AUTHORITY,
            createFile(context)
        )
    }

    /**
     * Deletes the fixed-name capture file; if it is already gone, delete() just returns false.
     */
    fun cleanUpCameraCaptureFile(context: Context) {
        val cameraCaptureFile: File? = File(context.filesDir, CAMERA_CAPTURE_DIR)
        val imageToDelete = File(cameraCaptureFile, "$CAMERA_CAPTURE_TEMP_FILENAME.jpg")
        imageToDelete.delete()
    }


    /** Create a File used for the camera image output. */
    private fun createFile(context: Context): File {
        val imagesFolder = File(context.filesDir, CAMERA_CAPTURE_DIR)
        // mkdir creates only the last directory level, under filesDir.
        ensureDirectoryExists(imagesFolder)
        return File(imagesFolder, "$CAMERA_CAPTURE_TEMP_FILENAME.jpg")
    }

    /** Ensure that the given directory exists. */
    private fun ensureDirectoryExists(directory: File) {
        if (!directory.exists()) directory.mkdir()
    }

}
