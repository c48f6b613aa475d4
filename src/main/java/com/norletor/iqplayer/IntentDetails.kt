/*
 * Options read from a launching intent, plus the optional data URI that names the file to open.
 */
package com.norletor.iqplayer

import android.net.Uri

data class IntentDetails(
    val isNewWhiteboardFile: Boolean,
    val autoOpenTemplatePanel: Boolean,
    val autoStartSharedWhiteboard: Boolean,
    val data: Uri?
)
