package com.norletor.iqplayer.preview.domain

import com.norletor.iqplayer.lesson.domain.LessonResource
import java.util.UUID

/**
 * Only the resource of the fetched style image is kept, and the rest is discarded.
 */
private suspend fun resolveStyleAsset(cache: PreviewCache, styleId: UUID): LessonResource = cache.imageProvider.fetchStyleImage(styleId).run { resource }
