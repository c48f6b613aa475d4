package com.norletor.iqplayer.workspace.ui

import android.content.Context

import com.norletor.bindings.whiteboard.document.IImageLoadingResult
import com.norletor.bindings.whiteboard.document.ImageFrame
import com.norletor.iqplayer.lesson.domain.LessonResource
import com.norletor.iqplayer.lesson.domain.ResourceReader

import java.util.Vector

internal val EMPTY_VECTOR: Vector<ImageFrame> = Vector()

/**
 * Hands the given LessonResource to a WhiteboardImageLoader, which reports
 * the loaded image back to this IImageLoadingResult.
 * @param resource LessonResource containing the image
 * @param resourceReader ResourceReader instance that can read resources from the given resource
 * @param context Context passed on to the loader
 * @param maxTextureSizeWidth optional maximum texture width
 * @param maxTextureSizeHeight optional maximum texture height
 */
internal fun IImageLoadingResult.processBuffer(
    resource: LessonResource,
    resourceReader: ResourceReader,
    context: Context,
    maxTextureSizeWidth: Int? = null,
    maxTextureSizeHeight: Int? = null,
) {
    // A new loader is built on every call, and the result comes back through this receiver rather
    // than a return value; null size limits are passed on unchanged.
    WhiteboardImageLoader(this, resource, resourceReader, context, maxTextureSizeWidth, maxTextureSizeHeight).load()
}
