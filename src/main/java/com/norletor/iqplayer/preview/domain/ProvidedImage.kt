/*
 * Pairs a lesson resource with the kind of image it supplies.
 */
package com.norletor.iqplayer.preview.domain

import com.norletor.iqplayer.lesson.domain.LessonResource

class ProvidedImage(
    val type: ProvidedImageType,
    val resource: LessonResource
)
