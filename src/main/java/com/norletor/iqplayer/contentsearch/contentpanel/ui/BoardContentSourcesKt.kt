/*
 * Defines the gallery and camera board entries, their request codes, the names of the capture
 * directory and file, and the default list the adapter starts from.
 */
@file:JvmName("BoardContentSourcesKt")

package com.norletor.iqplayer.contentsearch.contentpanel.ui

import com.norletor.iqplayer.R

val gallerySource = BoardContentSource(
    ContentSource.Gallery,
    R.string.insert_content_board_gallery,
    R.drawable.add_media_local_folder
)
const val REQUEST_GALLERY_IMAGE_INTENT_CODE = 1200

val cameraSource = BoardContentSource(
    ContentSource.Camera,
    R.string.insert_content_board_camera,
    R.drawable.add_media_camera
)
const val REQUEST_CAMERA_IMAGE_INTENT_CODE = 1201
const val CAMERA_CAPTURE_DIR = "captures"
const val CAMERA_CAPTURE_TEMP_FILENAME = "NotebookCameraCapture"


/**
 * Gallery comes first; the adapter copies this list before changing it.
 */
val boardContentSources = listOf(
    gallerySource,
    cameraSource
)
