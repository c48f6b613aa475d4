/*
 * Declares the page-level edits (snapshot, title, style, screen shade, canvas) and the annotation
 * edits reached through foregroundEditor, each tagged with a nullable source; close defaults to a
 * no-op, so implementations need not override it.
 */
package com.norletor.iqplayer.document.domain

import com.norletor.iqplayer.lesson.domain.PageCanvas
import com.norletor.iqplayer.lesson.domain.PageSnapshot
import com.norletor.iqplayer.lesson.domain.PageStyle
import com.norletor.iqplayer.util.math.SimpleRect

interface PageContentEditor: AutoCloseable {
    val foregroundEditor: PageForegroundEditor

    fun setPage(source: String?, snapshot: PageSnapshot)

    fun setTitle(source: String?, title: String)

    fun setStyle(source: String?, style: PageStyle)

    fun setScreenShade(source: String?, screenShade: SimpleRect?)

    fun setCanvas(source: String?, canvas: PageCanvas)

    override fun close() {}
}
