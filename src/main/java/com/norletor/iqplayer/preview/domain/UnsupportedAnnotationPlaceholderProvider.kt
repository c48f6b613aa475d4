/*
 * Defines a suspending source of placeholder image bytes built from the given size info.
 */
package com.norletor.iqplayer.preview.domain

interface UnsupportedAnnotationPlaceholderProvider {
    suspend fun getUnsupportedAnnotationPlaceholder(
        unsupportedAnnotationPlaceholderInfo: UnsupportedAnnotationPlaceholderInfo
    ) : ByteArray
}
