/*
 * Turns canvas placement data into page annotations backed by V2 image annotation records from the
 * factory. All three public methods go through one private builder that sizes, stacks and
 * positions the record. The video and add-on paths first wrap their input in a WidgetInfo with a
 * new random widgetId, copy that id into the record's properties and return the WidgetInfo with
 * the record. Only the video path locks the record.
 */
package com.norletor.iqplayer.insertion.glue

import com.norletor.bindings.cwbdocument.AnnotationRecordFactory
import com.norletor.bindings.cwbdocument.CwbAnnotationRecordFactory
import com.norletor.bindings.cwbdocument.ImageParameters
import com.norletor.bindings.cwbdocument.LockState
import com.norletor.bindings.cwbdocument.RecordVersion
import com.norletor.bindings.cwbdocument.makeRstTransform
import com.norletor.bindings.smartgraphictypes.PointD
import com.norletor.bindings.smartgraphictypes.SizeD
import com.norletor.iqplayer.insertion.adapter.AnnotationCanvasInfo
import com.norletor.iqplayer.insertion.adapter.ContentInserterPageAnnotationProvider
import com.norletor.iqplayer.lesson.domain.AddonWidgetInfo
import com.norletor.iqplayer.lesson.domain.PageAnnotation
import com.norletor.iqplayer.lesson.domain.WidgetInfo
import com.norletor.iqplayer.lesson.domain.WidgetType
import com.norletor.iqplayer.lesson.domain.YouTubeWidgetInfo
import java.util.UUID

class CwbAnnotationProvider(
    private val factory: AnnotationRecordFactory = CwbAnnotationRecordFactory()
) : ContentInserterPageAnnotationProvider {
    override fun createAddImagePageAnnotation(
        annotationCanvasInfo: AnnotationCanvasInfo,
    ): PageAnnotation {
        // Images get every builder default: no properties, no widget and no lock.
        return createAddPageAnnotation(annotationCanvasInfo)
    }

    override fun createAddVideoPageAnnotation(
        annotationCanvasInfo: AnnotationCanvasInfo,
        videoInfo: YouTubeWidgetInfo,
    ): PageAnnotation {
        val widgetInfo = createYouTubeWidgetInfo(videoInfo)
        // This is the only caller that passes true for lockRotation, so only video records get the
        // lock state set below.
        return createAddPageAnnotation(
            annotationCanvasInfo,
            widgetInfo.toAnnotationProperties(),
            widgetInfo,
            true,
        )
    }

    override fun createAddWidgetPageAnnotation(
        annotationCanvasInfo: AnnotationCanvasInfo,
        addonWidgetInfo: AddonWidgetInfo,
    ): PageAnnotation {
        val widgetInfo = createAddonWidgetInfo(addonWidgetInfo)
        // Works like the video path but leaves the lock state as the factory made it.
        return createAddPageAnnotation(
            annotationCanvasInfo,
            widgetInfo.toAnnotationProperties(),
            widgetInfo,
        )
    }

    /**
     * This widgetId is what links a record to its WidgetInfo, because the record's own id is a
     * separate UUID.
     */
    private fun WidgetInfo.toAnnotationProperties(): Map<String, String> =
        mapOf("widgetId" to widgetId.toString())

    private fun createAddPageAnnotation(
        annotationCanvasInfo: AnnotationCanvasInfo,
        properties: Map<String, String> = emptyMap(),
        widgetInfo: WidgetInfo? = null,
        lockRotation: Boolean = false,
    ): PageAnnotation {
        // A new record id on each call; for videos and widgets it differs from the widgetId, so
        // one annotation holds two UUIDs.
        val id = UUID.randomUUID()
        val handle = factory.createImageAnnotationRecord(
            version = RecordVersion.V2,
            parameters = ImageParameters(
                id = id,
                imageSize = SizeD(
                    annotationCanvasInfo.width.toDouble(),
                    annotationCanvasInfo.height.toDouble(),
                ),
            ),
        )
        // Map plus keeps the factory's properties and lets ours win on a shared key, so an
        // existing widgetId would be replaced.
        handle.properties = handle.properties + properties
        handle.zIndex = annotationCanvasInfo.zIndex
        // One scale value is used for both x and y, so the record keeps its aspect ratio.
        handle.transform = makeRstTransform(
            translation = PointD(
                x = annotationCanvasInfo.x,
                y = annotationCanvasInfo.y,
            ),
            scale = PointD(
                x = annotationCanvasInfo.scale,
                y = annotationCanvasInfo.scale,
            ),
            0.0,
        )
        if (lockRotation) handle.lockState = LockState()
            .lockRotate().lockPermanent()
        return PageAnnotation(
            record = handle,
            widget = widgetInfo,
        )
    }

    /**
     * Each call makes a new widgetId, so inserting the same video twice gives two distinct
     * widgets.
     */
    private fun createYouTubeWidgetInfo(videoInfo: YouTubeWidgetInfo) = WidgetInfo(
        widgetId = UUID.randomUUID(),
        type = WidgetType.YOUTUBE,
        youTubeWidget = videoInfo,
    )

    private fun createAddonWidgetInfo(addonWidgetInfo: AddonWidgetInfo) = WidgetInfo(
        widgetId = UUID.randomUUID(),
        type = WidgetType.ADDON,
        addonWidgetInfo = addonWidgetInfo,
    )
}
