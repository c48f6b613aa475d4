/*
 * Renders one lesson page to image bytes through a PreviewGenerator: generateImage sends the page
 * snapshot to the generator, sizes the preview from the canvas bounds, and registers lazy image
 * buffer providers for the background image, style annotations and every foreground record before
 * requesting the preview. previewSize is overwritten by processCanvas on each call, so a value set
 * from outside is replaced before use.
 */
package com.norletor.iqplayer.export.adapter

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.cwbdocument.allImageResourceIds
import com.norletor.bindings.cwbdocument.backgroundImageId
import com.norletor.iqplayer.lesson.domain.InteractiveLesson
import com.norletor.iqplayer.lesson.domain.PageCanvas
import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.PageStyle
import com.norletor.iqplayer.lesson.domain.fetchSnapshot
import com.norletor.iqplayer.preview.domain.PreviewGenerator
import com.norletor.iqplayer.preview.domain.PreviewRequest
import com.norletor.iqplayer.util.math.SimplePoint
import com.norletor.iqplayer.util.math.height
import com.norletor.iqplayer.util.math.width

import java.util.UUID

class SinglePageExportImageGenerator(
    private val pageId: UUID,
    private val lesson: InteractiveLesson,
    private val generator: PreviewGenerator
) {
    /**
     * Default that holds only until generateImage runs, because processCanvas then replaces it
     * from the canvas bounds.
     */
    var previewSize = SimplePoint(800.0, 600.0)

    suspend fun generateImage(): ByteArray? {
        val hostPage = lesson.getInteractivePage(pageId)
        val pageSnapshot = hostPage.fetchSnapshot()
        generator.updatePage(PageContentEvent.getPageSnapshotEvent(pageSnapshot))

        processCanvas(pageSnapshot.canvas)
        processStyle(pageSnapshot.style)
        pageSnapshot.foreground.forEach { processAnnotationRecord(it.record) }

        return generatePreview()
    }

    /**
     * Requests the render for this page at whatever previewSize processCanvas last set.
     */
    private suspend fun generatePreview(): ByteArray? = generator.generatePreview(
        PreviewRequest(
            pageId = pageId,
            size = previewSize
        )
    )

    // Preview size follows the canvas bounds, capped at 1920x1080.
    private fun processCanvas(canvas: PageCanvas) {
        val bounds = canvas.bounds
        // If either side is over its limit, both are replaced and the aspect ratio is not kept:
        // 2000x500 gives 1920x1080, while 1200x900 stays 1200x900.
        previewSize = if (bounds.width > 1920 || bounds.height > 1080) {
            SimplePoint(1920.0, 1080.0)
        } else {
            SimplePoint(bounds.width, bounds.height)
        }
    }

    private fun processAnnotationRecord(annotation: AnnotationRecordHandle) {
        val annotationRecordHandle = annotation
        val allImageResourceIds = annotationRecordHandle.allImageResourceIds
        for (resourceId in allImageResourceIds) {
            // Registered as a lambda, so the resource is resolved only when the generator invokes
            // it, not here.
            generator.setImageBufferProvider(resourceId) {
                lesson.resolveResourceId(resourceId)
            }
        }
    }

    private fun processStyle(style: PageStyle) {
        val backgroundImageId = style.record.backgroundImageId
        // A style with no background image registers nothing here.
        backgroundImageId?.let {
            generator.setImageBufferProvider(it) { lesson.resolveResourceId(it) }
        }
        style.annotations.forEach { record ->
            processAnnotationRecord(record)
        }
    }
}
