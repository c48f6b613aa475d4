/*
 * Builds a PageSnapshot only once the data is initialized. title, style and canvas must then be
 * non-null, and the foreground is sorted by zIndex.
 */
@file:JvmName("PageContentDataKt")

package com.norletor.iqplayer.notebook.adapter.internal

import com.norletor.iqplayer.lesson.domain.PageSnapshot

fun PageContentData.toSnapshot(): PageSnapshot? =
    if (!isInitialized) null
    else PageSnapshot(
        title = title!!,
        style = style!!,
        canvas = canvas!!,
        screenShade = screenShade,
        foreground = foregroundAnnotations.values.sortedBy { it.zIndex }
    )
