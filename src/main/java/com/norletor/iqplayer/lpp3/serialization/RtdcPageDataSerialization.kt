/*
 * Serializes page styles and annotations by passing JSON text through a record converter. Reading
 * turns the JsonElement into a string, converts it to a background record set or annotation
 * record, and wraps that in the domain type. Writing does the reverse and reparses the converter's
 * string output with kotlinx Json. An annotation the converter cannot produce comes back as null.
 */
package com.norletor.iqplayer.lpp3.serialization

import com.norletor.iqplayer.cwb.sharedadapter.PageBackgroundRecordSet
import com.norletor.iqplayer.cwb.sharedadapter.RecordConverter
import com.norletor.iqplayer.lesson.domain.PageAnnotation
import com.norletor.iqplayer.lesson.domain.PageStyle
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

class RtdcPageDataSerialization(private val recordConverter: RecordConverter) : PageDataSerialization {
    override suspend fun toPageStyle(json: JsonElement): PageStyle {
        val pageBackgroundRecordSet = recordConverter.convertJsonToPageBackgroundRecordSet(json.toString())

        // The record set's pageStyle and annotations become the PageStyle's record and
        // annotations, which fromPageStyle packs back into a record set.
        return PageStyle(pageBackgroundRecordSet.pageStyle, pageBackgroundRecordSet.annotations)
    }

    override suspend fun fromPageStyle(pageStyle: PageStyle): JsonElement {
        val json = recordConverter.convertPageBackgroundRecordSetToJson(
            PageBackgroundRecordSet(pageStyle.record, pageStyle.annotations)
        )

        return Json.parseToJsonElement(json)
    }

    override suspend fun toPageAnnotation(json: JsonElement): PageAnnotation? {
        return recordConverter.convertJsonToAnnotationRecord(json.toString())
            ?.let { PageAnnotation(it) }
    }

    override suspend fun fromPageAnnotation(pageAnnotation: PageAnnotation): JsonElement {
        return Json.parseToJsonElement(
            recordConverter.convertAnnotationRecordToJson(pageAnnotation.record)
        )
    }
}
