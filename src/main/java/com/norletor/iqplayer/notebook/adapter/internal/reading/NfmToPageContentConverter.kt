/*
 * Converts one page read from the notebook file into page content plus the resources it
 * references. First, every widget's resource files and script source are pulled through the
 * reader. Next, foreground annotations are wrapped and linked to matching widgets, and background
 * annotations are wrapped without widgets. Then the images, sounds and page background image these
 * reference are extracted. Last, the content is assembled with a canvas taken from the page bounds
 * or size. Each linked widget is classified by trying lab, then YouTube, and falling back to
 * addon.
 */
package com.norletor.iqplayer.notebook.adapter.internal.reading

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.cwbdocument.backgroundImageId
import com.norletor.bindings.cwbdocument.widgetId
import com.norletor.iqplayer.cwb.sharedadapter.AnnotationActionSet
import com.norletor.iqplayer.lesson.domain.AddonWidgetInfo
import com.norletor.iqplayer.lesson.domain.LabWidgetInfo
import com.norletor.iqplayer.lesson.domain.PageAnnotation
import com.norletor.iqplayer.lesson.domain.PageCanvas
import com.norletor.iqplayer.lesson.domain.PageStyle
import com.norletor.iqplayer.lesson.domain.WidgetInfo
import com.norletor.iqplayer.lesson.domain.WidgetType
import com.norletor.iqplayer.lesson.domain.YouTubeWidgetInfo
import com.norletor.iqplayer.notebook.adapter.NfmPage
import com.norletor.iqplayer.notebook.adapter.NfmPageBounds
import com.norletor.iqplayer.notebook.adapter.NfmPageSize
import com.norletor.iqplayer.notebook.adapter.NfmReader
import com.norletor.iqplayer.notebook.adapter.NfmWidget
import com.norletor.iqplayer.notebook.adapter.internal.PageContentData
import com.norletor.iqplayer.util.android.toSimpleRect
import com.norletor.iqplayer.util.json.unescapeJsonString
import com.norletor.iqplayer.util.math.SimplePoint
import com.norletor.iqplayer.util.math.SimpleRect
import com.norletor.iqplayer.util.math.expandedToRatio
import com.norletor.iqplayer.util.math.toRect
import com.norletor.iqplayer.util.uuid.toLowerCaseString
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject

internal class NfmToPageContentConverter {

    /**
     * Returns the content, a map from resource id to whatever the reader returned for it, and
     * script sources keyed by host type and version. Reader failures are not caught here and
     * propagate to the caller.
     */
    fun convert(
        nfmReader: NfmReader,
        nfmPage: NfmPage
    ): NfmToPageContentResult {
        val annotations = mutableMapOf<UUID, PageAnnotation>()
        val backgroundAnnotations = mutableMapOf<UUID, PageAnnotation>()
        val nfmWidgets = nfmPage.takeWidgets()
        val resources = mutableMapOf<UUID, String>()
        val labResources = mutableMapOf<String, UUID>() // maps resource IDs used by nfm to ours
        val cdcMap = mutableMapOf<CdcTypeAndVersion, String>()
        nfmWidgets.forEach { nfmWidget ->
            nfmWidget.resources.forEach { (oldId, resourceName) ->
                val json = nfmReader.extractResource(resourceName)
                // Each widget resource gets a fresh random id. A resource name used by two widgets
                // is therefore extracted twice and stored under two ids, and a repeated old id
                // keeps only its last new id.
                val newId = UUID.randomUUID()
                resources[newId] = json
                labResources[oldId] = newId
            }
            // An empty sourceId means the widget has no script. When two widgets share host type
            // and version, the later widget's script replaces the earlier one.
            if (nfmWidget.sourceId.isNotEmpty()) {
                val js = nfmReader.extractResource(nfmWidget.sourceId)
                cdcMap[CdcTypeAndVersion(nfmWidget.hostId, nfmWidget.version)] = js
            }
        }

        // The lab resource map must be complete before this loop, because lab conversion looks up
        // every widget resource key in it. Annotations are keyed by record id, so a repeated id
        // keeps the last one.
        nfmPage.takeForegroundAnnotations().forEach { annotationRecord ->
            val widget = findNfmWidget(annotationRecord, nfmWidgets)?.let { nfmWidget ->
                toWidget(nfmWidget, labResources)
            }
            val annotation = PageAnnotation(annotationRecord, widget)
            annotations[annotationRecord.id] = annotation
        }

        nfmPage.takeBackgroundAnnotations().forEach { annotationRecord ->
            val annotation = PageAnnotation(annotationRecord)
            backgroundAnnotations[annotationRecord.id] = annotation
        }

        (annotations.values + backgroundAnnotations.values).forEach { annotation ->
            annotation.imageIds.forEach { imageId ->
                val fileName = when (imageId) {
                    // Built-in tool images are not read from the file; their stored value is just
                    // the lowercase id string.
                    RULER_IMAGE_ID,
                    PROTRACTOR_IMAGE_ID,
                    GEODREIECK_IMAGE_ID -> imageId.toLowerCaseString()

                    else -> nfmReader.extractResource(imageId)
                }

                // Image ids are kept as they are, unlike widget resources, which get new ids. An
                // image used by several annotations is extracted again each time, and the last
                // result is kept.
                resources[imageId] = fileName
            }
            // A sound action in the annotation properties adds one more resource, keyed by its
            // sound id.
            val actionSetProperties = AnnotationActionSet.fromRecordProperties(annotation.properties)
            actionSetProperties.soundAction?.soundId?.let { soundId ->
                resources[soundId] = nfmReader.extractResource(soundId)
            }
        }

        nfmPage.styleRecord.backgroundImageId?.let { domainImageId ->
            val fileName = nfmReader.extractResource(domainImageId)
            resources[domainImageId] = fileName
        }

        // The screen shade is kept only when the page marks it visible and is null otherwise.
        // Background annotation records go into the style, not into the foreground annotations.
        val pageContent = PageContentData(
            isInitialized = true,
            title = nfmPage.title,
            style = PageStyle(
                nfmPage.styleRecord,
                backgroundAnnotations.values.map { it.record }
            ),
            screenShade = nfmPage.pageRecord.screenShade.takeIf { nfmPage.pageRecord.screenShadeVisible }
                ?.toSimpleRect(),
            canvas = calculatePageCanvas(nfmPage),
            foregroundAnnotations = annotations,
        )

        return NfmToPageContentResult(pageContent, resources, cdcMap)
    }

    /**
     * Returns null unless the activity JSON metadata exists and unescapes. The collaborative state
     * is optional and becomes null when it is missing, fails to unescape, is not JSON, or lacks an
     * activity object.
     */
    private fun tryToLabWidget(
        widget: NfmWidget,
        widgetId: UUID,
        labResources: Map<String, UUID>,
    ): WidgetInfo? {
        val labMetadata = widget.metadata["com.norletor.lab:activityJSON"]
            ?: return null
        val labJson = labMetadata.unescapeJsonString()
            ?: return null

        // The !! turns a missing or un-unescapable value into an exception, so a single catch
        // covers every failure case.
        val collaborativeStateJson: String? = try {
            val collaborativeState =
                widget.metadata["com.norletor.lab:activityCollaborativeState"]?.unescapeJsonString()!!
            Json.throwIfNoActivity(collaborativeState)
            collaborativeState
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            null
        }

        // Every widget resource key must have been mapped in convert; an unmapped key makes !!
        // throw here.
        return WidgetInfo(
            widgetId,
            WidgetType.LAB,
            LabWidgetInfo(
                activityJson = labJson,
                activityCollaborativeState = collaborativeStateJson,
                resources = widget.resources.mapValues { (k, _) ->
                    labResources[k]!!
                },
            )
        )
    }

    /**
     * Called only for its exceptions. Invalid JSON fails to parse, a root or activity that is not
     * an object fails jsonObject, and a missing activity fails getValue.
     */
    private fun Json.throwIfNoActivity(metadataJson: String) {
        val rootElement = parseToJsonElement(metadataJson).jsonObject
        rootElement.getValue("activity").jsonObject
    }

    /**
     * Needs both the id and the title metadata; if either is missing it returns null, and the
     * addon fallback applies.
     */
    private fun tryToYouTubeWidget(widget: NfmWidget, widgetId: UUID): WidgetInfo? {
        val youTubeId = widget.metadata["widget:id"]
            ?: return null
        val youTubeTitle = widget.metadata["widget:title"]
            ?: return null

        return WidgetInfo(
            widgetId,
            WidgetType.YOUTUBE,
            youTubeWidget = YouTubeWidgetInfo(
                videoId = youTubeId,
                videoTitle = youTubeTitle,
            )
        )
    }

    /**
     * Final fallback, which always produces a widget from host id, version and persisted data.
     */
    private fun toAddonWidget(widget: NfmWidget, widgetId: UUID): WidgetInfo {
        return WidgetInfo(
            widgetId,
            WidgetType.ADDON,
            addonWidgetInfo = AddonWidgetInfo(
                widget.hostId,
                widget.version,
                widget.persistData,
            )
        )
    }

    private fun calculatePageCanvas(nfmPage: NfmPage): PageCanvas {
        val canvasSize = nfmPage.pageSize.toSimplePoint()
        // Uses the page bounds when present; otherwise it uses the rect derived from the size
        // point.
        val canvasRect = nfmPage.pageBounds?.toPageCanvasRect() ?: canvasSize.toRect()
        return PageCanvas(canvasRect, canvasSize)
    }

    private fun NfmPageBounds.toPageCanvasRect(): SimpleRect {
        return SimpleRect(left, top, right, bottom)
    }

    private fun NfmPageSize.toSimplePoint(): SimplePoint = SimplePoint(width, height)

    private fun SimpleRect.expanded(): SimpleRect {
        return this.expandedToRatio(16.0, 9.0)
    }

    /**
     * Links an annotation only when it has a widget id and a fileAnnotationId property equal to
     * some widget's. The first matching widget wins, and the pair carries the annotation's own
     * widget id.
     */
    private fun findNfmWidget(
        annotationRecord: AnnotationRecordHandle,
        nfmWidgets: Array<NfmWidget>,
    ): Pair<UUID, NfmWidget>? {
        val widgetId = annotationRecord.widgetId ?: return null
        val fileAnnotationId = annotationRecord.properties["fileAnnotationId"] ?: return null
        val nfmWidget = nfmWidgets.firstOrNull { it.fileAnnotationId == fileAnnotationId } ?: return null
        return widgetId to nfmWidget
    }

    /**
     * Tries lab, then YouTube, then addon. Because the addon step never returns null, the result
     * is never null despite the nullable type.
     */
    private fun toWidget(pair: Pair<UUID, NfmWidget>, labResources: Map<String, UUID>): WidgetInfo? {
        val (widgetId, nfmWidget) = pair
        return tryToLabWidget(nfmWidget, widgetId, labResources)
            ?: tryToYouTubeWidget(nfmWidget, widgetId)
            ?: toAddonWidget(nfmWidget, widgetId)
    }
}
