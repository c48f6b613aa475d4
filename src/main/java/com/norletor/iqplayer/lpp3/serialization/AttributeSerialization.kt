/*
 * Declares suspend conversions between lesson page attributes and kotlinx JSON elements, mostly as
 * from/to pairs. Most readers return a nullable result, so callers must handle JSON that does not
 * convert. The foreground is only written, as a JsonObject built from a list of annotations.
 */
package com.norletor.iqplayer.lpp3.serialization

import com.norletor.iqplayer.lesson.domain.PageAnnotation
import com.norletor.iqplayer.lesson.domain.PageStyle
import com.norletor.iqplayer.lpp3.lesson.PageGroup
import com.norletor.iqplayer.lpp3.lesson.PageGroupEntry
import com.norletor.iqplayer.util.math.SimpleRect
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

interface AttributeSerialization {
    suspend fun fromVersion(version: Version): JsonElement
    suspend fun toVersion(versionJson: JsonElement): Version?

    suspend fun fromPageCanvas(pageCanvas: SimpleRect): JsonElement
    /**
     * Unlike the other readers this is declared non-null, so an implementation must return a rect
     * or throw.
     */
    suspend fun toPageCanvas(canvasJson: JsonElement): SimpleRect

    suspend fun fromBackground(background: PageStyle): JsonElement
    suspend fun toBackground(backgroundJson: JsonElement): PageStyle?

    suspend fun fromForeground(background: List<PageAnnotation>): JsonObject
    suspend fun fromPageAnnotation(pageAnnotation: PageAnnotation): JsonElement
    suspend fun toPageAnnotation(pageAnnotationJson: JsonElement): PageAnnotation?

    suspend fun fromPageGroups(pageGroups: List<PageGroup>): JsonElement
    suspend fun toPageGroups(pageGroupsJson: JsonElement): List<PageGroup>?

    suspend fun fromScreenShade(screenShade: ScreenShade?): JsonElement
    suspend fun toScreenShade(screenShadeJson: JsonElement): ScreenShade?

    suspend fun toPageGroupEntry(pageId: String, pageGroupEntryJson: JsonElement): PageGroupEntry?
    suspend fun fromPageGroupEntry(pageGroupEntry: PageGroupEntry): JsonElement
}
