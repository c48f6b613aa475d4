/*
 * Translates between loosely typed page maps (string-keyed maps of decoded JSON) and the lesson's
 * domain events and record handles, in both directions. For annotations and styles, a map is
 * serialized to JSON with Moshi and parsed by the shared RecordConverter; the reverse path asks
 * the converter for JSON and decodes it back into a map. Widgets, screen shade and canvas geometry
 * are mapped field by field in Kotlin instead. tryConvertMapToSnapshotEvent combines style,
 * canvas, shade and widget-linked annotations into one snapshot event. close() closes the shared
 * converter, so conversions that use it belong before that call.
 */
package com.norletor.iqplayer.realtime.adapter.pages

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.cwbdocument.PageStyleRecordHandle
import com.norletor.iqplayer.cwb.sharedadapter.PageBackgroundRecordSet
import com.norletor.iqplayer.cwb.sharedadapter.RecordConverter
import com.norletor.iqplayer.lesson.domain.AddonWidgetInfo
import com.norletor.iqplayer.lesson.domain.AnnotationEventInfo
import com.norletor.iqplayer.lesson.domain.AnnotationEventType
import com.norletor.iqplayer.lesson.domain.LabWidgetInfo
import com.norletor.iqplayer.lesson.domain.PageAnnotation
import com.norletor.iqplayer.lesson.domain.PageCanvas
import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.PageSnapshot
import com.norletor.iqplayer.lesson.domain.PageStyle
import com.norletor.iqplayer.lesson.domain.WidgetInfo
import com.norletor.iqplayer.lesson.domain.WidgetType
import com.norletor.iqplayer.lesson.domain.YouTubeWidgetInfo
import com.norletor.iqplayer.realtime.adapter.LppUuid
import com.norletor.iqplayer.realtime.adapter.getDouble
import com.norletor.iqplayer.realtime.adapter.getMap
import com.norletor.iqplayer.util.json.escapeJsonString
import com.norletor.iqplayer.util.json.moshiReflection
import com.norletor.iqplayer.util.json.unescapeJsonString
import com.norletor.iqplayer.util.math.SimplePoint
import com.norletor.iqplayer.util.math.SimpleRect
import com.norletor.iqplayer.util.math.toRect
import com.norletor.iqplayer.util.uuid.toLowerCaseString
import com.norletor.iqplayer.util.uuid.toUuidElseNull
import com.squareup.moshi.JsonAdapter

import java.util.UUID
import java.util.concurrent.CancellationException

import timber.log.Timber

/**
 * Holds no mutable state of its own; every record conversion goes through the injected converter.
 */
internal class PageContentEventConverter(private val converter: RecordConverter) {
    /**
     * Typed as Any, so decoding yields plain maps, lists and primitives; used for annotation,
     * style and add-on payload round trips.
     */
    private val moshiAdapter: JsonAdapter<Any> = moshiReflection.adapter(Any::class.java)
    /**
     * Reflection adapter that maps a widget's map onto WidgetVariant fields and back.
     */
    private val widgetAdapter: JsonAdapter<WidgetVariant> = moshiReflection.adapter(WidgetVariant::class.java)
    /**
     * Encodes and decodes a single JSON string literal, so a YouTube video id is kept in quoted
     * form, e.g. abc becomes "abc" with the quotes.
     */
    private val stringAdapter: JsonAdapter<String> = moshiReflection.adapter(String::class.java)

    /**
     * Returns null instead of a partial snapshot when meta, style or meta.title is missing or when
     * any step throws.
     */
    @Suppress("UNCHECKED_CAST")
    fun tryConvertMapToSnapshotEvent(pageMap: Map<String, Any?>): PageContentEvent? {
        return try {
            // Requirements for a snapshot:
            //  - must have metadata
            //  - must have style
            //  - must have a title in the metadata
            val metadataMap = pageMap["meta"] as? Map<String, Any?> ?: return null

            // Do not fail if the screenShade is missing
            val screenShadeMap = metadataMap["screenshade"] as? Map<String, Any?>
            // A missing or non-map style ends the conversion, while a missing screen shade does
            // not.
            val styleMap = pageMap["style"] as? Map<String, Any?> ?: return null

            // Create foreground annotations and widgets snapshots if they exist
            val pageAnnotationsMap =
                (pageMap["foreground"] as? Map<String, Any?> ?: emptyMap())["annotations"] as? Map<String, Any?>
                    ?: emptyMap()
            val widgetsMap =
                (pageMap["webWidgets"] as? Map<String, Any?> ?: emptyMap())["widgets"] as? Map<String, Any?>
                    ?: emptyMap()
            val pageTitle = metadataMap["title"] as? String ?: return null

            // The style conversion returns a one-element list, so index 0 is always the style
            // event.
            val pageStyleEvent = convertMapToStyleAndBackgroundAnnotationEvents(
                LppUuid.randomId(),
                styleMap)[0]
            // Exceptions from the canvas, shade or style conversions reach the Throwable catch
            // below, which turns the whole snapshot into null.
            val pageCanvasEvent = convertMetadataMapToPageCanvasEvent(metadataMap)
            val screenShadeEvent = convertMapToScreenShadeEvent(screenShadeMap)
            // Each entry is converted as an ADD with no widget. Non-map entries and failed
            // conversions are dropped. An entry with deleted = true becomes a REMOVE event that
            // carries no annotation, so it is dropped as well.
            val annotations = pageAnnotationsMap.values.mapNotNull {
                val annotationInfo = convertMapToAnnotationEvent(
                    it as? Map<String, Any?> ?: return@mapNotNull null,
                    AnnotationEventType.ADD,
                    null)?.annotationEventInfo?.annotation

                if (annotationInfo == null) {
                    return@mapNotNull null
                } else {
                    // When the widgetId property is absent or yields no UUID, the annotation keeps
                    // the widget info from its plain conversion.
                    val widgetId = annotationInfo.properties["widgetId"]?.toUuidElseNull()

                    if (widgetId == null) {
                        // If widgetId is not present in the map, keep the annotation info as is
                        annotationInfo
                    } else {
                        // If there is a widget in the widgetsMap associated with the widget id, set
                        // the annotationInfo widget info
                        // If there isn't a corresponding widget in the widgetsMap, keep the annotation
                        // info as is
                        val widgetMap = widgetsMap[widgetId.toLowerCaseString()] as? Map<String, Any?>
                        if (widgetMap != null) {
                            // There was a matching widget in the page, so set the annotationInfo widget
                            PageAnnotation(annotationInfo.record, convertMapToWidgetInfo(LppUuid(widgetId), widgetMap))
                        } else {
                            // There wasn't a matching widget in the page
                            annotationInfo
                        }
                    }
                }
            }

            PageContentEvent.getPageSnapshotEvent(
                PageSnapshot(
                    pageTitle,
                    pageStyleEvent.style,
                    pageCanvasEvent.canvas,
                    screenShadeEvent.screenShade,
                    annotations,
                )
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Always returns a WidgetInfo: a decode failure, an unknown type string or a missing required
     * field all produce WidgetType.UNKNOWN for the given id.
     */
    fun convertMapToWidgetInfo(
        widgetId: LppUuid,
        widget: Map<String, Any?>
    ): WidgetInfo {
        val widgetData = try {
            widgetAdapter.fromJsonValue(widget)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            null
        }

        val widgetInfo = try {
            // Type strings are matched exactly. lab unescapes the activity JSON and uses "" when
            // it is missing. YouTube re-encodes videoId as a JSON string literal and sets a fixed
            // quoted placeholder title. cdc needs wt and wv: if either is null, the !! throws, the
            // catch returns null and the fallback applies. A missing sr is written as "{}".
            widgetData?.let { data ->
                when (data.type) {

                    "lab" -> WidgetInfo(
                        widgetId.uuid,
                        WidgetType.LAB,
                        labWidget = LabWidgetInfo(
                            data.activityJson?.unescapeJsonString() ?: "",
                            data.activityCollaborativeState?.unescapeJsonString(),
                            mapOf()
                        )
                    )

                    "YouTube" -> WidgetInfo(
                        widgetId.uuid,
                        WidgetType.YOUTUBE,
                        youTubeWidget = YouTubeWidgetInfo(
                            stringAdapter.toJson(data.videoId),
                            "\"Unknown Title\"",
                        )
                    )

                    "cdc" -> WidgetInfo(
                        widgetId.uuid,
                        WidgetType.ADDON,
                        addonWidgetInfo = AddonWidgetInfo(
                            addonType = data.wt!!,
                            version = data.wv!!,
                            data = moshiAdapter.toJson(data.sr ?: emptyMap<String, Any>()) ?: "{}"
                        )
                    )

                    else -> null
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            null
        }

        return widgetInfo ?: WidgetInfo(
            widgetId.uuid,
            WidgetType.UNKNOWN
        )
    }

    fun convertMapToAnnotationEvent(
        annotation: Map<String, Any?>,
        eventType: AnnotationEventType,
        widgetInfo: WidgetInfo?
    ): PageContentEvent? {
        // Only a Boolean true in deleted forces REMOVE. A string "true", false or a missing key
        // keeps the given eventType.
        val realEventTypeFromMap =
            annotation["deleted"]?.let { if (it == true) AnnotationEventType.REMOVE else eventType }
                ?: eventType

        return try {
            // A missing id, a non-string id or a malformed UUID throws here. The catch logs it and
            // returns null.
            val id: UUID = UUID.fromString(annotation.getValue("id") as String)
            // A removal carries only the id, so the map is not sent to the record converter.
            if (realEventTypeFromMap == AnnotationEventType.REMOVE) {
                return PageContentEvent.getAnnotationEvent(
                    AnnotationEventInfo(
                        realEventTypeFromMap,
                        id,
                        null,
                        null
                    )
                )
            } else {
                // The whole map, including any deleted flag, goes through the converter. When it
                // cannot build a record the result is null, and the event id comes from the record
                // handle rather than the map.
                val objectAsJson = moshiAdapter.toJson(annotation)
                val annotationRecordHandle = converter.convertJsonToAnnotationRecord(objectAsJson)
                    ?: return null
                return PageContentEvent.getAnnotationEvent(
                    AnnotationEventInfo(
                        realEventTypeFromMap,
                        annotationRecordHandle.id,
                        null,
                        annotation = PageAnnotation(
                            annotationRecordHandle,
                            widgetInfo
                        ).takeIf { realEventTypeFromMap != AnnotationEventType.REMOVE },
                    )
                )
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Timber.e(e)
            null
        }
    }


    @Suppress("UNCHECKED_CAST")
    fun convertAnnotationRecordToMap(annotation: AnnotationRecordHandle): Map<String, Any> {
        val objectAsJson = converter.convertAnnotationRecordToJson(annotation)
        return moshiAdapter.fromJson(objectAsJson) as Map<String, Any>
    }


    @Suppress("UNCHECKED_CAST")
    fun convertWidgetInfoToMap(widgetInfo: WidgetInfo): Map<String, Any>? {
        // Mirrors convertMapToWidgetInfo. Lab strings are escaped again and get an empty
        // panelRecords object. An add-on with no version is written as "0.0.0". Any other type
        // yields no variant and therefore a null result.
        val widgetData = when (widgetInfo.type) {
            WidgetType.LAB -> WidgetVariant(
                type = "lab",
                activityJson = widgetInfo.labWidget?.activityJson?.escapeJsonString(),
                activityCollaborativeState = widgetInfo.labWidget?.activityCollaborativeState?.escapeJsonString(),
                panelRecords = "{}",
            )
            WidgetType.YOUTUBE -> WidgetVariant(
                type = "YouTube",
                videoId = widgetInfo.youTubeWidget?.videoId?.let {
                    // Parses the quoted JSON literal back to the bare video id. A missing id
                    // becomes an empty string.
                    stringAdapter.fromJson(it)
                }.orEmpty()
            )
            WidgetType.ADDON -> WidgetVariant(
                type = "cdc",
                wt = widgetInfo.addonWidgetInfo?.addonType,
                sr = moshiAdapter.fromJson(
                    widgetInfo.addonWidgetInfo?.data ?: "{}"
                ),
                wv = widgetInfo.addonWidgetInfo?.version ?: "0.0.0"
            )

            else -> null
        }

        return widgetAdapter.toJsonValue(widgetData) as Map<String, Any>?
    }

    /**
     * The converter splits the style map into the page style record and its background
     * annotations, and both go into the single PageStyle event.
     */
    fun convertMapToStyleAndBackgroundAnnotationEvents(
        styleId: LppUuid,
        style: Map<String, Any?>
    ): List<PageContentEvent> {
        val objectAsJson = moshiAdapter.toJson(style)
        val pageBackgroundRecordSet = converter.convertJsonToPageBackgroundRecordSet(objectAsJson)
        val styleEvent = PageContentEvent.getStyleEvent(
            PageStyle(
                pageBackgroundRecordSet.pageStyle,
                pageBackgroundRecordSet.annotations
            )
        )

        // Always exactly one element, which tryConvertMapToSnapshotEvent relies on.
        return mutableListOf(styleEvent)
    }

    @Suppress("UNCHECKED_CAST")
    fun convertStyleAndBackgroundRecordsToMap(
        styleRecord: PageStyleRecordHandle,
        backgroundAnnotations: List<AnnotationRecordHandle>
    ): Map<String, Any> {
        // Inverse of the style conversion: the style record and background annotations are
        // rejoined into one record set before serialization.
        val pageBackgroundRecordSet = PageBackgroundRecordSet(styleRecord, backgroundAnnotations)
        val objectAsJson = converter.convertPageBackgroundRecordSetToJson(pageBackgroundRecordSet)
        return moshiAdapter.fromJson(objectAsJson) as Map<String, Any>
    }

    /**
     * A null shade map yields a shade event with a null rectangle rather than no event.
     */
    fun convertMapToScreenShadeEvent(screenShadeMap: Map<String, Any?>?): PageContentEvent {
        val screenShade = screenShadeMap?.let {
            SimpleRect(
                left = screenShadeMap.getDouble("shadeleft"),
                top = screenShadeMap.getDouble("shadetop"),
                right = screenShadeMap.getDouble("shaderight"),
                bottom = screenShadeMap.getDouble("shadebottom")
            )
        }

        return PageContentEvent.getScreenShadeEvent(screenShade)
    }

    /**
     * Writes the same shade* keys that convertMapToScreenShadeEvent reads, so the two round-trip.
     */
    fun convertScreenShadeToMap(screenShade: SimpleRect?): Map<String, Any>? {
        return screenShade?.let {
            mapOf(
                "shadeleft" to screenShade.left,
                "shadetop" to screenShade.top,
                "shaderight" to screenShade.right,
                "shadebottom" to screenShade.bottom,
            )
        }
    }

    /**
     * bounds comes from the canvas bounds. initialViewport and gridSpec are both built from
     * gridSpec.
     */
    fun convertPageCanvasToCanvasMap(pageCanvas: PageCanvas): Map<String, Any> {
        val bounds = convertPageCanvasRectToMap(pageCanvas.bounds)
        val defaultFocusView = convertPageCanvasRectToMap(pageCanvas.gridSpec)

        return mapOf(
            "type" to "Grid",
            "bounds" to bounds,
            "initialViewport" to defaultFocusView,
            "gridSpec" to defaultFocusView,
        )
    }

    /**
     * Width and height come from origSize, matching the w and h keys read when the size map is
     * parsed.
     */
    fun convertPageCanvasToSizeMap(pageCanvas: PageCanvas): Map<String, Any> {
        return mapOf(
            "w" to pageCanvas.origSize.x,
            "h" to pageCanvas.origSize.y,
        )
    }

    /**
     * Converts edge coordinates to origin plus extent, e.g. left 10, right 110, top 5, bottom 55
     * gives x 10, w 100, y 5, h 50.
     */
    private fun convertPageCanvasRectToMap(pageCanvasRect: SimpleRect): Map<String, Any> {
        return mapOf(
            "type" to "rect",
            "x" to pageCanvasRect.left,
            "y" to pageCanvasRect.top,
            "w" to pageCanvasRect.right - pageCanvasRect.left,
            "h" to pageCanvasRect.bottom - pageCanvasRect.top,
        )
    }
    /**
     * Both branches read the size map. The canvas branch is chosen only when a canvas key exists,
     * even if its value is null.
     */
    fun convertMetadataMapToPageCanvasEvent(metadata: Map<String, Any?>): PageContentEvent {
        return if (metadata.containsKey("canvas")) {
            convertCanvasMapToPageCanvasEvent(metadata.getMap("canvas"), metadata.getMap("size"))
        } else {
            convertSizeMapToPageCanvasEvent(metadata.getMap("size"))
        }
    }

    fun convertCanvasMapToPageCanvasEvent(
        canvasMap: Map<String, Any?>,
        sizeMap: Map<String, Any?>,
    ): PageContentEvent {
        // The size map's w and h become the original page size, and the canvas map provides the
        // bounds.
        return convertCanvasMapToPageCanvasEvent(canvasMap, SimplePoint(sizeMap.getDouble("w"), sizeMap.getDouble("h")))
    }

    @Suppress("UNCHECKED_CAST")
    fun convertCanvasMapToPageCanvasEvent(canvasMap: Map<String, Any?>, size: SimplePoint): PageContentEvent {
        // Only bounds is read from the canvas map. A missing or non-map bounds entry makes this
        // cast throw.
        val pageCanvasRect = convertMapToPageCanvasRect(canvasMap["bounds"] as Map<String, Any>)

        return PageContentEvent.getCanvasEvent(
            PageCanvas(
                bounds = pageCanvasRect,
                origSize = size
            )
        )
    }


    /**
     * Inverse of convertPageCanvasRectToMap, e.g. x 10, w 100 gives left 10, right 110.
     */
    private fun convertMapToPageCanvasRect(rectMap: Map<String, Any?>): SimpleRect {
        val x = rectMap.getDouble("x")
        val y = rectMap.getDouble("y")
        val w = rectMap.getDouble("w")
        val h = rectMap.getDouble("h")
        return SimpleRect(x, y, x + w, y + h)
    }

    /**
     * Without a canvas entry, the bounds come from the page size through toRect, and the same size
     * is kept as origSize.
     */
    private fun convertSizeMapToPageCanvasEvent(sizeMap: Map<String, Any?>): PageContentEvent {
        val pageSize = SimplePoint(sizeMap.getDouble("w"), sizeMap.getDouble("h"))

        return PageContentEvent.getCanvasEvent(
            PageCanvas(
                bounds = pageSize.toRect(),
                origSize = pageSize
            )
        )
    }

    /**
     * Passes the close on to the shared RecordConverter.
     */
    fun close() {
        converter.close()
    }
}
