/*
 * A page background's content: either an image lesson resource or a plain color int.
 */
package com.norletor.iqplayer.pagebackground.viewmodel

import com.norletor.iqplayer.lesson.domain.LessonResource

sealed class PageBackgroundContent {
    class Image(val resource: LessonResource) : PageBackgroundContent()
    class Color(val color: Int) : PageBackgroundContent()
}
