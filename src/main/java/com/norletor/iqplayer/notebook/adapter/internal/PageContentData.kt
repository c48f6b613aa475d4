/*
 * Holds mutable page state that PageContentDataEditor writes and toSnapshot reads. The
 * foregroundAnnotations map is keyed by annotation id and is shared by reference with
 * PageForegroundDataEditor, so edits made there show up here.
 */
package com.norletor.iqplayer.notebook.adapter.internal

import com.norletor.iqplayer.lesson.domain.PageAnnotation
import com.norletor.iqplayer.lesson.domain.PageCanvas
import com.norletor.iqplayer.lesson.domain.PageStyle
import com.norletor.iqplayer.util.math.SimpleRect
import java.util.UUID

data class PageContentData(
    var isInitialized: Boolean = false,
    var title: String? = null,
    var style: PageStyle? = null,
    var screenShade: SimpleRect? = null,
    var canvas: PageCanvas? = null,
    val foregroundAnnotations: MutableMap<UUID, PageAnnotation> = mutableMapOf()
)
