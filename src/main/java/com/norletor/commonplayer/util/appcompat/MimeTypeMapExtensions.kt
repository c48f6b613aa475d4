/*
 * Looks up a MIME type after lowercasing the extension.
 */
package com.norletor.commonplayer.util.appcompat

import android.webkit.MimeTypeMap
import java.util.Locale

/**
 * Locale.US keeps lowercasing independent of the device locale.
 */
fun MimeTypeMap.getMimeTypeFromExtensionIgnoreCase(extension: String): String? =
    getMimeTypeFromExtension(extension.lowercase(
        Locale.US))
