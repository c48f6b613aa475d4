/*
 * An image's width and height together with its lesson resource data.
 */
package com.norletor.iqplayer.insertion.domain

import com.norletor.iqplayer.lesson.domain.LessonResource

data class ImageResource(
    val width: Int,
    val height: Int,
    val data: LessonResource,
)
