/*
 * Closed set of activity outcomes: gallery or camera images, external files to open or import with
 * matching error cases, and a message-only SilentError.
 */
package com.norletor.iqplayer

import android.net.Uri

import java.io.File

sealed interface ActivityResult {
    data class GalleryImage(val image: Uri) : ActivityResult
    object CameraImage : ActivityResult
    data class OpenExternalError(val message: String) : ActivityResult
    data class OpenExternalFile(val uri: Uri, val type: String?, val allowOpenWbFileInSplitScreen: Boolean) : ActivityResult
    data class ImportExternalError(val message: String) : ActivityResult
    data class ImportExternalFile(val file: File) : ActivityResult
    data class SilentError(val message: String) : ActivityResult
}
