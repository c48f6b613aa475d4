package com.norletor.iqplayer.insertion.adapter

import com.norletor.iqplayer.insertion.domain.DeferredImageResource
import com.norletor.iqplayer.lesson.domain.LessonResource

const val ANNOTATION_MAX_WIDTH = 500
const val ANNOTATION_MAX_HEIGHT = 500

/**
 * Nothing is fetched until the returned function runs, and each call fetches again.
 */
private fun DeferredImageResource.toLessonResourceProvider(): suspend () -> LessonResource {
    return { fetchResource().data }
}
