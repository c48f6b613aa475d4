/*
 * Turns the JSON string carried in a conversion request into a LabPageContent for a lab widget.
 * The string is parsed by a reflection-based Moshi adapter into the nested data classes below. The
 * first annotation is turned back into JSON so the record converter can build an annotation
 * record, and the first web widget supplies the activity JSON. The widget id is read from that
 * record's properties, and each resource map key is parsed as a UUID.
 */
package com.norletor.iqplayer.labconversion.adapter

import com.norletor.iqplayer.cwb.sharedadapter.RecordConverter
import com.norletor.iqplayer.labconversion.domain.LabPageContent
import com.norletor.iqplayer.labconversion.domain.LabPageLppToLabPageContentConversionRequest
import com.norletor.iqplayer.lesson.domain.LabWidgetInfo
import com.norletor.iqplayer.lesson.domain.PageAnnotation
import com.norletor.iqplayer.lesson.domain.WidgetInfo
import com.norletor.iqplayer.lesson.domain.WidgetType
import com.norletor.iqplayer.util.json.moshiReflection
import com.norletor.iqplayer.util.json.toJson
import com.squareup.moshi.JsonAdapter
import java.util.UUID

class LabPageLppToLabPageContentConverter(
    private val recordConverter: RecordConverter
) {

    private val conversionResultAdapter: JsonAdapter<LabConversionResult> =
        moshiReflection.adapter(LabConversionResult::class.java)

    fun convert(request: LabPageLppToLabPageContentConversionRequest): LabPageContent =
        request.lpp
            .let { conversionResultAdapter.fromJson(it)!! }
            .let { toLabPageContent(it) }

    private fun toLabPageContent(result: LabConversionResult): LabPageContent {

        // first() throws NoSuchElementException when the map is empty, and any entries after the
        // first are ignored.
        val annotationRecordHandle = result.replacementPage.foreground.annotations
            .entries.first().value
            .toJson()
            .let { recordConverter.convertJsonToAnnotationRecord(it) }
            ?: throw RuntimeException("Unable to parse annotation")

        val lppActivityJson = result.replacementPage.webWidgets.widgets
            .entries.first().value
            .activityJson

        val resourceMap = result.resourceMap.entries
            .associate { (key, value) -> UUID.fromString(key) to value.csId }

        // Throws if "widgetId" is missing from the properties, is not a String, or is not a valid
        // UUID.
        val widgetId = UUID.fromString(annotationRecordHandle.properties.getValue("widgetId") as String)

        return LabPageContent(
            annotation = PageAnnotation(
                record = annotationRecordHandle,
                widget = WidgetInfo(
                    widgetId = widgetId,
                    type = WidgetType.LAB,
                    labWidget = LabWidgetInfo(
                        activityJson = lppActivityJson,
                        activityCollaborativeState = null,
                        resources = emptyMap(),
                    )
                )
            ),
            resourceMap = resourceMap
        )
    }

    /**
     * The adapter reads fields by reflection, so property names must match the JSON keys exactly.
     */
    data class LabConversionResult(
        val replacementPage: Foreground,
        val resourceMap: Map<String, ResourceMapEntry>,
    )

    data class Foreground(
        val foreground: Annotations,
        val webWidgets: Widgets,
    )

    data class Annotations(
        val annotations: Map<String, Map<String, Any>>,
    )

    data class Widgets(
        val widgets: Map<String, WidgetProperties>,
    )

    data class WidgetProperties(
        val activityJson: String,
    )

    data class ResourceMapEntry(
        val csId: String,
    )

}
