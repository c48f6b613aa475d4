/*
 * Translates workspace events into widget events for a downstream collector while keeping the view
 * model's per-page and per-widget maps in step. Viewport updates are always stored per page, but
 * they are forwarded only once that page's bounds have arrived. A bounds update marks the page
 * bounded and replays any stored viewport. Annotation events keep the annotation-to-widget, addon
 * type and transformer maps current and signal hit path changes. Events of other kinds are
 * ignored.
 */
package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.util.math.expandedToRatio
import com.norletor.iqplayer.util.math.height
import com.norletor.iqplayer.util.math.inset
import com.norletor.iqplayer.util.math.width
import com.norletor.iqplayer.util.ui.DEFAULT_PAGE_BOUNDS
import com.norletor.iqplayer.workspace.interactor.AddAnnotationWorkspaceEvent
import com.norletor.iqplayer.workspace.interactor.ChangePageWorkspaceEvent
import com.norletor.iqplayer.workspace.interactor.LoadPageWorkspaceEvent
import com.norletor.iqplayer.workspace.interactor.RemoveAnnotationWorkspaceEvent
import com.norletor.iqplayer.workspace.interactor.ResetPageWorkspaceEvent
import com.norletor.iqplayer.workspace.interactor.UnloadPageWorkspaceEvent
import com.norletor.iqplayer.workspace.interactor.UpdateAnnotationWorkspaceEvent
import com.norletor.iqplayer.workspace.interactor.UpdatePageBoundsWorkspaceEvent
import com.norletor.iqplayer.workspace.interactor.UpdateScreenShadeWorkspaceEvent
import com.norletor.iqplayer.workspace.interactor.UpdateViewportWorkspaceEvent
import com.norletor.iqplayer.workspace.interactor.WorkspaceEvent
import java.util.UUID
import kotlinx.coroutines.flow.FlowCollector

/**
 * boundedPageIds holds pages that got an UpdatePageBounds event and have not been unloaded since;
 * it is passed in, so the caller may share it.
 */
internal class HostEventsCollector<T>(
    val boundedPageIds: MutableSet<UUID>,
    private val downstream: FlowCollector<WidgetEvent>,
    private val viewModel: HtmlWidgetsViewModel
) : FlowCollector<WorkspaceEvent> {

    override suspend fun emit(value: WorkspaceEvent) {
        when (value) {
            is UpdateViewportWorkspaceEvent -> {
                val event = UpdateViewportWidgetEvent(
                    value.pageId,
                    value.viewport
                        .expandedToRatio(16.0, 9.0)
                )

                // Before bounds arrive the event is not sent, but the viewport is still stored
                // below so the bounds branch can replay it.
                if (boundedPageIds.contains(value.pageId)) {
                    downstream.emit(event)
                }

                with(viewModel) { viewModel.viewportByPageId.getOrPutDefault(value.pageId) }.value = event.viewport
            }
            is UpdateScreenShadeWorkspaceEvent -> {
                downstream.emit(
                    UpdateScreenShadeWidgetEvent(
                        value.pageId,
                        value.screenShade
                    )
                )
            }
            is UpdatePageBoundsWorkspaceEvent -> {
                // The grid spec comes from the default viewport, not from the page bounds, shaped
                // with the same 16:9 expansion.
                with(viewModel) { viewModel.gridSpecByPageId.getOrPutDefault(value.pageId) }.value =
                    value.defaulViewport.expandedToRatio(16.0, 9.0)

                // Grow the 16:9 bounds by their own size on every side
                val expandedBounds = value.bounds
                    .expandedToRatio(16.0, 9.0)
                val bounds = expandedBounds
                    .inset(-expandedBounds.width, -expandedBounds.height)
                downstream.emit(
                    UpdatePageBoundsWidgetEvent(value.pageId, bounds)
                )
                // The page is marked bounded before the replay, so later viewport events for it
                // are forwarded straight away.
                boundedPageIds += value.pageId
                // Replays the last stored viewport, if any, which was held back while the page had
                // no bounds.
                val viewport = with(viewModel) { viewModel.viewportByPageId.getOrPutDefault(value.pageId) }.value
                if (viewport != null) {
                    downstream.emit(UpdateViewportWidgetEvent(value.pageId, viewport))
                }

                // The bounds holder is written only after the widget events have been emitted, so
                // BoundsFlowTransform subscribers see bounds after the widget side was sent them.
                with(viewModel) { viewModel.boundsByPageId.getOrPutDefault(value.pageId) }.value = bounds
            }
            is AddAnnotationWorkspaceEvent -> {
                (value.annotation.widget)?.widgetId?.let {
                    // Runs only when the annotation carries a widget id; the annotation-to-widget
                    // entry recorded here is what the remove branch later uses to find the widget
                    // to clean up.
                    viewModel.widgetIdByAnnotationId[value.annotationId] = it
                    val addonType = value.annotation.widget.addonWidgetInfo?.addonType
                    if (addonType != null) {
                        viewModel.typeByWidgetId[it] = addonType
                    }
                    // A transformer is built from the annotation record and the hit path signal
                    // fires whether or not an addon type was present.
                    viewModel.transformByWidgetId[it] = viewModel.htmlTransformerFactory.create(value.annotation.record)
                    viewModel.accumulatedHitPathChangeSignal.tryEmit(Unit)
                }
                // The widget event is emitted even when the annotation has no widget id.
                downstream.emit(
                    AddAnnotationsWidgetEvent(
                        value.pageId,
                        null,
                        listOf(value.annotation.toHtmlAnnotation())
                    )
                )
            }
            is UpdateAnnotationWorkspaceEvent -> {
                (value.annotation.widget)?.widgetId?.let {
                    // Replaces the widget's transformer with one built from the updated record;
                    // the annotation-to-widget map stays as it was when the annotation was added.
                    viewModel.transformByWidgetId[it] = viewModel.htmlTransformerFactory.create(value.annotation.record)
                    viewModel.accumulatedHitPathChangeSignal.tryEmit(Unit)
                }
                downstream.emit(
                    UpdateAnnotationsWidgetEvent(
                        value.pageId,
                        null,
                        listOf(value.annotation.toHtmlAnnotation())
                    )
                )
            }
            is RemoveAnnotationWorkspaceEvent -> {
                // remove returns the mapped widget id, so cleanup runs only for annotations added
                // with one; unknown ids still reach the downstream event.
                viewModel.widgetIdByAnnotationId.remove(value.annotationId)?.let {
                    viewModel.hitPathsByWidgetId.remove(it)
                    viewModel.transformByWidgetId.remove(it)
                    viewModel.accumulatedHitPathChangeSignal.tryEmit(Unit)
                }
                downstream.emit(
                    RemoveAnnotationsWidgetEvent(
                        value.pageId,
                        null,
                        listOf(value.annotationId)
                    )
                )
            }
            is LoadPageWorkspaceEvent -> {
                downstream.emit(AddPageWidgetEvent(value.pageId, DEFAULT_PAGE_BOUNDS, DEFAULT_PAGE_BOUNDS, null))
            }
            is UnloadPageWorkspaceEvent -> {
                // After unloading, viewport updates for this page are stored but no longer
                // forwarded until new bounds arrive.
                boundedPageIds -= value.pageId
                downstream.emit(RemovePageWidgetEvent(value.pageId))
            }
            is ResetPageWorkspaceEvent -> {
                downstream.emit(ResetPageWidgetEvent(value.pageId, DEFAULT_PAGE_BOUNDS, DEFAULT_PAGE_BOUNDS, null))
            }
            is ChangePageWorkspaceEvent -> {
                downstream.emit(ChangePageWidgetEvent(value.pageId))
                viewModel.openPageId.value = value.pageId
                // Hit paths of every widget are dropped on a page change, not just those of the
                // previous page.
                viewModel.hitPathsByWidgetId.clear()
            }
            else -> Unit
        }
    }

}
