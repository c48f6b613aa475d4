/*
 * Applies a single PageContentEvent to the realtime database nodes that make up a page. `invoke`
 * selects one edit path by event type. That path converts the domain values to maps through
 * `converter` and writes them to the matching node. Single-field edits hand
 * `saveChangeCompletionListener` to every write, so one event can report to it more than once. A
 * snapshot instead writes all page nodes concurrently, waits for every write callback, and then
 * reports success once.
 */
package com.norletor.iqplayer.realtime.adapter.pages

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.cwbdocument.PageStyleRecordHandle
import com.norletor.commonplayer.realtime.database.RealtimeNode
import com.norletor.commonplayer.util.kotlin.launchWithStack
import com.norletor.iqplayer.lesson.domain.AnnotationEventInfo
import com.norletor.iqplayer.lesson.domain.AnnotationEventType
import com.norletor.iqplayer.lesson.domain.PageCanvas
import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.PageContentEventType
import com.norletor.iqplayer.lesson.domain.PageSnapshot
import com.norletor.iqplayer.lesson.domain.WidgetInfo
import com.norletor.iqplayer.realtime.adapter.LppVersionProvider
import com.norletor.iqplayer.realtime.adapter.database.EchoTrackingParentNode
import com.norletor.iqplayer.realtime.adapter.database.EchoTrackingValueNode
import com.norletor.iqplayer.util.kotlin.exhaustiveWhen
import com.norletor.iqplayer.util.math.SimpleRect
import com.norletor.iqplayer.util.uuid.toLowerCaseString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * `widgetIdsByAnnotationId` is read only for REMOVE annotation events, where the widget id cannot
 * come from the event itself.
 */
internal class PageContentEditor(
    private val event: PageContentEvent,
    private val titleNode: EchoTrackingValueNode,
    private val screenShadeNode: EchoTrackingValueNode,
    private val canvasNode: EchoTrackingValueNode,
    private val sizeNode: EchoTrackingValueNode,
    private val styleNode: EchoTrackingValueNode,
    private val foregroundNode: EchoTrackingParentNode,
    private val widgetsNode: RealtimeNode,
    private val pageNode: RealtimeNode,
    private val converter: PageContentEventConverter,
    private val widgetIdsByAnnotationId: Map<UUID, UUID>,
    private val versionProvider: LppVersionProvider,
    private val saveChangeCompletionListener: (error: Throwable?) -> Unit
) {
    /**
     * Each branch reads only the event field that belongs to its type, such as `event.title` for
     * TITLE.
     */
    suspend operator fun invoke() {
        when (event.type) {
            PageContentEventType.TITLE -> editTitle(event.title)

            PageContentEventType.SCREENSHADE -> editScreenShade(event.screenShade)

            PageContentEventType.CANVAS -> editCanvas(event.canvas)

            PageContentEventType.STYLE -> editStyle(event.style.record, event.style.annotations)

            PageContentEventType.ANNOTATION -> editAnnotationAndWidget(event.annotationEventInfo)

            PageContentEventType.SNAPSHOT -> editSnapshot(event.snapshot)
        }.exhaustiveWhen()
    }

    private fun editTitle(title: String) {
        titleNode.setValue(title, saveChangeCompletionListener)
    }

    private fun editScreenShade(screenShade: SimpleRect?) {
        screenShadeNode.setValue(converter.convertScreenShadeToMap(screenShade), saveChangeCompletionListener)
    }

    /**
     * Writes two nodes from one canvas: the canvas map and the derived size map. The listener is
     * therefore called once per node write.
     */
    private fun editCanvas(canvas: PageCanvas) {
        val handleMap = converter.convertPageCanvasToCanvasMap(canvas)
        canvasNode.setValue(handleMap, saveChangeCompletionListener)
        val converted = converter.convertPageCanvasToSizeMap(canvas)
        sizeNode.setValue(converted, saveChangeCompletionListener)
    }

    private fun editStyle(record: PageStyleRecordHandle, annotations: List<AnnotationRecordHandle>) {
        val recordMap = converter.convertStyleAndBackgroundRecordsToMap(record, annotations)
        styleNode.setValue(recordMap, saveChangeCompletionListener)
    }

    private fun editAnnotationAndWidget(annotation: AnnotationEventInfo) {
        editWidget(annotation)
        editAnnotation(annotation)
    }

    /**
     * For REMOVE, `widgetInfo` stays null, so the mapped widget node is written with null. For
     * other types, an annotation with no widget yields a null id and no widget write at all. For
     * example, an ADD whose annotation has widget id W writes W's converted map, while a REMOVE of
     * annotation A writes null to the widget mapped from A, if any.
     */
    private fun editWidget(annotationInfo: AnnotationEventInfo) {
        var widgetInfo: WidgetInfo? = null
        val widgetId = if (annotationInfo.type == AnnotationEventType.REMOVE) {
            widgetIdsByAnnotationId[annotationInfo.annotationId]
        } else {
            widgetInfo = annotationInfo.annotation?.widget
            widgetInfo?.widgetId
        }
        // With no widget id, only the annotation write in editAnnotation reports to the listener.
        widgetId?.let { setValueOnWidgetNode(it, widgetInfo) }
    }

    private fun editAnnotation(annotation: AnnotationEventInfo) {
        setValueOnAnnotationNode(foregroundNode, annotation)
    }

    /**
     * The node key is the lowercase UUID string, matching the keys used for widgets in
     * editSnapshot.
     */
    private fun setValueOnWidgetNode(widgetId: UUID, widget: WidgetInfo?) {
        widgetsNode.getNode(widgetId.toLowerCaseString())
            .setValue(widget?.let { converter.convertWidgetInfoToMap(it) }, saveChangeCompletionListener)
    }

    /**
     * Writes a child keyed by the lowercase annotation id. A missing annotation or record writes
     * null for that child.
     */
    private fun setValueOnAnnotationNode(foregroundNode: EchoTrackingParentNode, annotation: AnnotationEventInfo) {
        foregroundNode.setChildValue(
            annotation.annotationId.toLowerCaseString(),
            annotation.annotation?.record?.let { converter.convertAnnotationRecordToMap(it) },
            saveChangeCompletionListener
        )
    }

    /**
     * All maps are built before any write starts, so a conversion that throws leaves every node
     * untouched.
     */
    private suspend fun editSnapshot(snapshot: PageSnapshot) {
        val styleMap =
            converter.convertStyleAndBackgroundRecordsToMap(snapshot.style.record, snapshot.style.annotations)
        val sizeMap = converter.convertPageCanvasToSizeMap(snapshot.canvas)
        val handleMap = converter.convertPageCanvasToCanvasMap(snapshot.canvas)
        val screenShadeMap = converter.convertScreenShadeToMap(snapshot.screenShade)
        // Widgets whose converted map is null are dropped. If two annotations share a widget id,
        // `toMap` keeps the later one.
        val widgetsMap = snapshot.foreground.mapNotNull { it.widget }
            .map { it.widgetId.toLowerCaseString() to converter.convertWidgetInfoToMap(it) }
            .toMap()
            .filter { (_, value) -> value != null }
        // `associate` also keeps the last entry when annotation ids repeat, but null record maps
        // are kept rather than filtered.
        val annotationsMap = snapshot.foreground.associate {
            it.id.toLowerCaseString() to converter.convertAnnotationRecordToMap(it.record)
        }

        // `coroutineScope` returns only after every launched write has finished, so the writes run
        // concurrently but the function waits for all of them.
        coroutineScope {
            // The page type and version are written only here and never by the single-field edits.
            launchNodeAction { pageNode.getNode("type").setValue("notebook_page", it) }
            launchNodeAction { pageNode.getNode("version").setValue(versionProvider.currentPageVersionMap, it) }
            launchNodeAction { styleNode.setValue(styleMap, it) }
            launchNodeAction { titleNode.setValue(snapshot.title, it) }
            launchNodeAction { sizeNode.setValue(sizeMap, it) }
            launchNodeAction { canvasNode.setValue(handleMap, it) }
            launchNodeAction { screenShadeNode.setValue(screenShadeMap, it) }
            launchNodeAction { widgetsNode.setValue(widgetsMap, it) }
            launchNodeAction { foregroundNode.setValue(annotationsMap, it) }
        }

        // The snapshot path reports success once for all nine writes, unlike the per-write
        // reporting used by the other paths.
        saveChangeCompletionListener(null)
    }

    // Launches the node write and suspends until its completion callback reports success or failure.
    private fun CoroutineScope.launchNodeAction(block: (((Throwable?) -> Unit)) -> Unit) = launchWithStack {
        // The callback must fire exactly once. A second resume of the same continuation throws
        // IllegalStateException.
        suspendCoroutine<Unit> { continuation ->
            block {
                if (it == null) {
                    continuation.resume(Unit)
                } else {
                    continuation.resumeWithException(it)
                }
            }
        }
    }
}
