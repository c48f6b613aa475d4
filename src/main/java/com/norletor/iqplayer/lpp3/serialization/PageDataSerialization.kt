/*
 * Declares suspend conversions between JSON elements and page styles or annotations; reading a
 * style is declared non-null, while reading an annotation may yield null.
 */
package com.norletor.iqplayer.lpp3.serialization

import com.norletor.iqplayer.lesson.domain.PageAnnotation
import com.norletor.iqplayer.lesson.domain.PageStyle
import kotlinx.serialization.json.JsonElement

interface PageDataSerialization {
    suspend fun toPageStyle(json: JsonElement): PageStyle
    suspend fun fromPageStyle(pageStyle: PageStyle): JsonElement

    suspend fun toPageAnnotation(json: JsonElement): PageAnnotation?
    suspend fun fromPageAnnotation(pageAnnotation: PageAnnotation): JsonElement
}
