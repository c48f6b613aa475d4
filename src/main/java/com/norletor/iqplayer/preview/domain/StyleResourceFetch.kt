/*
 * Fetches a style image by id from the cache's image provider and returns its resource.
 */
package com.norletor.iqplayer.preview.domain

import com.norletor.iqplayer.lesson.domain.LessonResource
import java.util.UUID

internal suspend fun resolveStyleAsset(cache: PreviewCache, styleId: UUID): LessonResource = cache.imageProvider.fetchStyleImage(styleId).run { resource }
