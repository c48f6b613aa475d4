/*
 * Writes page edits into a shared PageContentData. setPage replaces every field and sets
 * isInitialized, which toSnapshot needs before it returns a snapshot. The single-field setters
 * leave isInitialized unchanged. Foreground changes go through foregroundEditor, which works on
 * the same annotation map.
 */
package com.norletor.iqplayer.notebook.adapter.internal

import com.norletor.iqplayer.document.domain.PageContentEditor
import com.norletor.iqplayer.document.domain.PageForegroundEditor
import com.norletor.iqplayer.lesson.domain.PageCanvas
import com.norletor.iqplayer.lesson.domain.PageSnapshot
import com.norletor.iqplayer.lesson.domain.PageStyle
import com.norletor.iqplayer.util.math.SimpleRect

class PageContentDataEditor(private val pageContentData: PageContentData) : PageContentEditor {

    override fun setPage(source: String?, snapshot: PageSnapshot) {
        pageContentData.isInitialized = true
        pageContentData.title = snapshot.title
        pageContentData.screenShade = snapshot.screenShade
        pageContentData.style = snapshot.style
        pageContentData.canvas = snapshot.canvas
        // Clearing first drops annotations missing from the new snapshot. If an id appears twice,
        // the later annotation wins.
        pageContentData.foregroundAnnotations.clear()
        snapshot.foreground.forEach { pageContentData.foregroundAnnotations[it.id] = it }
    }

    override fun setStyle(source: String?, style: PageStyle) {
        pageContentData.style = style
    }

    override fun setScreenShade(source: String?, screenShade: SimpleRect?) {
        pageContentData.screenShade = screenShade
    }

    override fun setCanvas(source: String?, canvas: PageCanvas) {
        pageContentData.canvas = canvas
    }

    override fun setTitle(source: String?, title: String) {
        pageContentData.title = title
    }

    /**
     * This is built once around the map instance, so it stays valid after setPage clears and
     * refills that map.
     */
    override val foregroundEditor: PageForegroundEditor =
        PageForegroundDataEditor(pageContentData.foregroundAnnotations)

    override fun close() {
    }
}
