/*
 * Holds the FileProvider authority used to build camera capture Uris.
 */
@file:JvmName("AddContentFileProviderHelperKt")

package com.norletor.iqplayer.contentsearch.contentpanel.ui

const val ADD_CONTENT_FILE_PROVIDER_AUTHORITY =
    "com.norletor.iqplayer.camera.capturefileprovider"
