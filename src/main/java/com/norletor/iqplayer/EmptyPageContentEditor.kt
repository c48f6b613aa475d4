/*
 * No-op PageContentEditor that EmptyLessonDocumentEditor hands out for every page. Canvas, title,
 * snapshot, screen shade and style updates are all dropped, whatever source value is passed.
 */
package com.norletor.iqplayer

import com.norletor.iqplayer.document.domain.PageContentEditor
import com.norletor.iqplayer.document.domain.PageForegroundEditor
import com.norletor.iqplayer.lesson.domain.PageCanvas
import com.norletor.iqplayer.lesson.domain.PageSnapshot
import com.norletor.iqplayer.lesson.domain.PageStyle
import com.norletor.iqplayer.util.math.SimpleRect

internal object EmptyPageContentEditor : PageContentEditor {

    override fun setCanvas(source: String?, canvas: PageCanvas) {}
    override fun setTitle(source: String?, title: String) {}
    override fun setPage(source: String?, snapshot: PageSnapshot) {}
    override fun setScreenShade(source: String?, screenShade: SimpleRect?) {}
    override fun setStyle(source: String?, style: PageStyle) {}

    /**
     * A getter, so each read returns the shared EmptyPageForegroundEditor singleton and keeps the
     * chain of no-op editors unbroken.
     */
    override val foregroundEditor: PageForegroundEditor
        get() = EmptyPageForegroundEditor

}
