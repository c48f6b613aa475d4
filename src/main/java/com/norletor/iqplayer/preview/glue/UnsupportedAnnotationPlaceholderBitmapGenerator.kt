/*
 * Creates one UnsupportedAnnotationPlaceholderBitmapGeneration per request from the context and
 * the placeholder info, and returns the bytes from invoking it.
 */
package com.norletor.iqplayer.preview.glue

import android.content.Context
import com.norletor.iqplayer.preview.domain.UnsupportedAnnotationPlaceholderInfo
import com.norletor.iqplayer.preview.domain.UnsupportedAnnotationPlaceholderProvider

/**
 * Draws the placeholder for an annotation the player cannot show, as PNG bytes.
 */
internal class UnsupportedAnnotationPlaceholderBitmapGenerator(private val context: Context) :
    UnsupportedAnnotationPlaceholderProvider {
    /**
     * Nothing is kept between calls, so each placeholder is drawn anew.
     */
    override suspend fun getUnsupportedAnnotationPlaceholder(
        unsupportedAnnotationPlaceholderInfo: UnsupportedAnnotationPlaceholderInfo
    ): ByteArray = UnsupportedAnnotationPlaceholderBitmapGeneration(context, unsupportedAnnotationPlaceholderInfo)()
}
