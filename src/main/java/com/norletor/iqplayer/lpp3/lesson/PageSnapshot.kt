/*
 * Bundles one page's title, style, canvas, optional screen shade and foreground annotations into a
 * single value for display or storage.
 */
package com.norletor.iqplayer.lpp3.lesson

import com.norletor.iqplayer.lesson.domain.PageAnnotation
import com.norletor.iqplayer.lesson.domain.PageStyle
import com.norletor.iqplayer.util.math.SimpleRect

data class PageSnapshot(val title: String, val style: PageStyle, val canvas: SimpleRect, val screenShade: SimpleRect?, val foreground: List<PageAnnotation>)
