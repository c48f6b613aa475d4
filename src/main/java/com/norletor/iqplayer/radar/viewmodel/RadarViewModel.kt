/*
 * Drives a minimap ("radar") of the open lesson page by turning that page's canvas, the user's
 * viewport and a growth progress value into rectangles and grid lines in radar coordinates. The
 * page to show is set from the lesson's open ids, and each canvas that page emits is pushed into
 * pageCanvases and cached for addMoreSpace. Every rectangle goes through calculateRadarTransform,
 * which fits the canvas into radarSize. While progress is above zero and more space is available,
 * ProgressTransform blends that fit with the fit of the enlarged canvas. Radar visibility follows
 * panning, except during a timed pulse, when isPulsing makes the panning collector leave it alone.
 */
package com.norletor.iqplayer.radar.viewmodel

import com.norletor.commonplayer.util.kotlin.latestLauncher
import com.norletor.commonplayer.util.kotlin.launchAndLogError
import com.norletor.commonplayer.util.kotlin.launchAndLogErrorIn
import com.norletor.commonplayer.util.kotlin.launchElseLogError
import com.norletor.commonplayer.util.kotlin.launchWithStackIn
import com.norletor.commonplayer.util.kotlin.mutablePublishFlow
import com.norletor.commonplayer.util.kotlin.mutableReplayFlow
import com.norletor.iqplayer.analytics.domain.Analytics
import com.norletor.iqplayer.canvas.sharedviewmodel.isMoreSpaceAvailable
import com.norletor.iqplayer.canvas.sharedviewmodel.withMoreSpace
import com.norletor.iqplayer.lesson.domain.InteractiveLesson
import com.norletor.iqplayer.lesson.domain.PageCanvas
import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.SimplePageContentSource
import com.norletor.iqplayer.preview.domain.PreviewCache
import com.norletor.iqplayer.preview.domain.PreviewRequest
import com.norletor.iqplayer.util.math.SimplePoint
import com.norletor.iqplayer.util.math.SimpleRect
import com.norletor.iqplayer.util.math.center
import com.norletor.iqplayer.util.math.div
import com.norletor.iqplayer.util.math.equals
import com.norletor.iqplayer.util.math.height
import com.norletor.iqplayer.util.math.recenterTo
import com.norletor.iqplayer.util.math.size
import com.norletor.iqplayer.util.math.toRect
import com.norletor.iqplayer.util.math.width
import com.norletor.iqplayer.util.ui.MORE_SPACE_SIZE
import com.norletor.iqplayer.lesson.domain.PageContentEventType
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class RadarViewModel(
    private val scope: CoroutineScope,
    private val lesson: InteractiveLesson,
    previewCache: PreviewCache,
    val radarSize: SimplePoint,
    private val analytics: Analytics,
    private val isLoading: Flow<Boolean>,
    isInMultiWindowMode: () -> Boolean,
) {

    /**
     * Set only for the length of a pulse, so the panning collector skips its writes until the
     * pulse restores visibility itself.
     */
    internal var isPulsing: Boolean = false
    /**
     * Last canvas seen for openPageCanvasPageId, kept so addMoreSpace can enlarge it without
     * collecting a flow.
     */
    private var openPageCanvas: PageCanvas? = null
    private var openPageCanvasPageId: UUID? = null

    internal val isPanning = MutableStateFlow(false)
    val moreSpaceEvents = mutablePublishFlow<Unit>()

    private val pageCanvases = mutableReplayFlow<PageCanvas>()
    private val pageViewports = mutableReplayFlow<SimpleRect>()
    private val workspacePageId = MutableStateFlow<UUID?>(null)
    private val _progresses: MutableStateFlow<Int> = MutableStateFlow(0)
    private val progresses: Flow<Int> get() = _progresses
    internal val _isRadarVisible: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val isRadarVisible: Flow<Boolean> get() = _isRadarVisible

    /**
     * flatMapLatest drops the old page's canvases when the workspace page changes, so the flag
     * always reflects the current page.
     */
    val isMoreSpaceCheckVisible: Flow<Boolean> = workspacePageId.filterNotNull()
        .flatMapLatest { pageId ->
            getPageCanvases(pageId).map { it.isMoreSpaceAvailable() }
        }

    /**
     * Previews are requested at radarSize for the current workspace page, and switching pages
     * cancels the previous page's preview stream.
     */
    val previews: Flow<ByteArray> = workspacePageId.filterNotNull()
        .flatMapLatest { pageId ->
            previewCache.getPreviews(PreviewRequest(pageId, radarSize))
        }

    /**
     * Places the canvas bounds on the radar, blended toward the enlarged canvas while progress is
     * non-zero.
     */
    val previewBounds: Flow<SimpleRect> = combine(
        pageCanvases,
        progresses,
    ) { pageCanvas, progress ->
        transformRectWithProgress(pageCanvas.bounds, pageCanvas, progress)
    }

    val xGridCoordinates: Flow<List<Double>> = gridCoordinatesFromGridSpec { listOf(it.left, it.right) }
    val yGridCoordinates: Flow<List<Double>> = gridCoordinatesFromGridSpec { listOf(it.top, it.bottom) }

    /**
     * Both end rectangles are built with progress 0, each fitted to its own canvas, and only their
     * corners are blended with progress. The blended rectangle therefore runs from the plain
     * canvas's fit to the enlarged canvas's fit.
     */
    val radarBounds: Flow<SimpleRect> = combine(
        pageCanvases,
        progresses,
    ) { pageCanvas, progress ->
        val rectWithoutMoreSpace = transformRectWithProgress(pageCanvas.bounds, pageCanvas, 0)
        val moreSpaceCanvas = pageCanvas.withMoreSpace()
        val rectWithMoreSpace = transformRectWithProgress(
            radarViewport = moreSpaceCanvas.bounds,
            pageCanvas = moreSpaceCanvas,
            progress = 0,
        )

        SimpleRect(
            left = applyProgress(rectWithoutMoreSpace.left, rectWithMoreSpace.left, progress),
            top = applyProgress(rectWithoutMoreSpace.top, rectWithMoreSpace.top, progress),
            right = applyProgress(rectWithoutMoreSpace.right, rectWithMoreSpace.right, progress),
            bottom = applyProgress(rectWithoutMoreSpace.bottom, rectWithMoreSpace.bottom, progress),
        )
    }

    /**
     * The user's last viewport is drawn, except while the canvas is growing, when the whole canvas
     * bounds stand in for it.
     */
    val viewports: Flow<SimpleRect> = combine(
        pageCanvases,
        progresses,
        pageViewports,
    ) { pageCanvas, progress, pageViewport ->
        val finalViewport = when {
            pageCanvas.isMoreSpaceAvailable() && progress > 0 -> {
                pageCanvas.bounds
            }
            else -> pageViewport
        }
        transformRectWithProgress(finalViewport, pageCanvas, progress)
    }

    /**
     * Emits once each time the radar becomes visible and nothing while it is hidden.
     */
    val viewportRequests: Flow<Unit> = isRadarVisible.flatMapLatest { visible ->
        if (visible) flowOf(Unit) else emptyFlow()
    }

    init {
        initWorkspacePageId()
        initPageCanvases()
        initRadarVisibilityOnPanning()
        if (isInMultiWindowMode()) pulseRadarViewOnLoading()
    }

    /**
     * SNAPSHOT events carry the canvas inside their snapshot and CANVAS events carry it directly.
     * Events of any other type are dropped by the null filter.
     */
    internal fun getPageCanvases(pageId: UUID): Flow<PageCanvas> {
        return lesson.getInteractivePage(pageId).pageContentEvents
            .map { when (it.type) { PageContentEventType.SNAPSHOT -> it.snapshot.canvas; PageContentEventType.CANVAS -> it.canvas; else -> null } }
            .filter { it != null }
            .map { it!! }
    }

    private fun initWorkspacePageId() {
        // A non-null lab lesson id takes precedence over the open page id as the workspace page.
        combine(lesson.openLabLessonId, lesson.openPageIds) { labLessonId, pageOpenIds ->
            labLessonId to pageOpenIds
        }.launchAndLogErrorIn(scope) { (labLessonId, pageOpenIds) ->
            workspacePageId.value = labLessonId ?: pageOpenIds
        }
    }

    /**
     * The pair keeps the page id with its canvas so addMoreSpace can later confirm that the cached
     * canvas still belongs to the workspace page.
     */
    private fun initPageCanvases() {
        workspacePageId.filterNotNull()
            .flatMapLatest { pageId -> getPageCanvases(pageId).map { pageId to it } }
            .onEach { (pageId, pageCanvas) ->
                pageCanvases.tryEmit(pageCanvas)
                openPageCanvas = pageCanvas
                openPageCanvasPageId = pageId
            }
            .launchWithStackIn(scope)
    }

    private fun initRadarVisibilityOnPanning() {
        scope.launch {
            // collectLatest restarts the panning collection on every workspace page change.
            // Because isPanning is a StateFlow, it re-applies the current panning state straight
            // away.
            workspacePageId.collectLatest {
                // While pulsing, the pulse itself controls visibility.
                isPanning.collect { panning ->
                    if (!isPulsing) {
                        _isRadarVisible.value = panning
                    }
                }
            }
        }
    }

    /**
     * Pulses each time loading reports false, so the radar flashes once per finished load.
     */
    private fun pulseRadarViewOnLoading() {
        isLoading.launchAndLogErrorIn(scope) {
            if (!it) {
                pulseRadarView()
            }
        }
    }

    /**
     * Shows the radar for 5000 ms regardless of panning, then sets it to whatever the panning
     * state is at that moment, so panning changes during the pulse are caught up. isPulsing is
     * cleared only after that restore.
     */
    fun pulseRadarView() {
        scope.latestLauncher().launchElseLogError {
            isPulsing = true
            _isRadarVisible.value = true
            delay(5000)
            _isRadarVisible.value = isPanning.value
            isPulsing = false
        }
    }

    fun setProgress(progress: Int) {
        _progresses.value = progress
    }

    fun onPastBoundariesChangeStart() {
        _progresses.value = 0
    }

    fun onPastBoundariesChangeEnd() {
        if (_progresses.value != 0)
            _progresses.value = 0
    }

    /**
     * Does nothing unless there is a workspace page, a cached canvas, and that canvas was cached
     * for the same page. The page is then edited with a canvas event holding the enlarged copy,
     * while listeners of moreSpaceEvents are told at once, before the edit runs.
     */
    fun addMoreSpace() {
        val pageCanvas = workspacePageId.value ?: return
        val pageCanvasCopy = openPageCanvas ?: return
        if (openPageCanvasPageId != pageCanvas) return
        analytics.trackMoreSpaceAdded()
        moreSpaceEvents.tryEmit(Unit)
        scope.launchAndLogError {
            lesson.getInteractivePage(pageCanvas).editPageContent(
                SimplePageContentSource(PageContentEvent.getCanvasEvent(pageCanvasCopy.withMoreSpace()))
            )
        }
    }

    fun setPanning(isPanning: Boolean) {
        this.isPanning.value = isPanning
    }

    fun setViewport(viewport: SimpleRect) {
        pageViewports.tryEmit(viewport)
    }

    /**
     * Maps the four edges separately, so the result stays axis-aligned.
     */
    private fun transformRectWithProgress(
        radarViewport: SimpleRect,
        pageCanvas: PageCanvas,
        progress: Int,
    ): SimpleRect {
        val radarTransform = calculateProgressTransform(pageCanvas, progress)
        return SimpleRect(
            left = radarTransform.applyX(radarViewport.left),
            top = radarTransform.applyY(radarViewport.top),
            right = radarTransform.applyX(radarViewport.right),
            bottom = radarTransform.applyY(radarViewport.bottom),
        )
    }

    /**
     * Grid lines show while the canvas is growing, or when its size matches MORE_SPACE_SIZE under
     * the equals helper with 1.0. The grid rectangle is MORE_SPACE_SIZE's rect divided by 3.0 and
     * recentred on the canvas centre, and the caller picks either its x edges or its y edges.
     * Otherwise the list is empty.
     */
    private fun gridCoordinatesFromGridSpec(
        coordinatesFromRect: (SimpleRect) -> List<Double>,
    ): Flow<List<Double>> {
        return pageCanvases.combine(progresses) { canvas, progress ->
            if ((canvas.isMoreSpaceAvailable() && progress != 0) || MORE_SPACE_SIZE.equals(canvas.bounds.size, 1.0)) {
                val gridSpace = MORE_SPACE_SIZE.toRect().div(3.0).recenterTo(point = canvas.bounds.center)
                val transformedGrids = transformRectWithProgress(gridSpace, canvas, progress)
                coordinatesFromRect(transformedGrids)
            } else {
                emptyList()
            }
        }
    }

    private interface RadarTransform {
        fun applyX(x: Double): Double
        fun applyY(y: Double): Double
    }

    /**
     * The point is scaled first and then translated, so the translation is already in radar units.
     */
    private class ScaleThenTranslateTransform(
        val scale: Double,
        val translateX: Double,
        val translateY: Double,
    ) : RadarTransform {
        override fun applyX(x: Double): Double = x * scale + translateX
        override fun applyY(y: Double): Double = y * scale + translateY
    }

    /**
     * Runs the point through both transforms and mixes the two results with applyProgress and the
     * current progress.
     */
    private class ProgressTransform(
        private val startTransform: RadarTransform,
        private val finishTransform: RadarTransform,
        private val progress: Int,
    ) : RadarTransform {
        override fun applyX(x: Double): Double {
            val startX = startTransform.applyX(x)
            val finishX = finishTransform.applyX(x)
            return applyProgress(startX, finishX, progress)
        }

        override fun applyY(y: Double): Double {
            val startY = startTransform.applyY(y)
            val finishY = finishTransform.applyY(y)
            return applyProgress(startY, finishY, progress)
        }
    }

    /**
     * Worked example: a 1000 by 500 canvas at origin on a 200 by 200 radar has ratio 2, which is
     * not below 1, so scale is 200 / 1000 = 0.2. It becomes 200 by 100, marginY is 50, and corner
     * (1000, 500) lands at (200, 150).
     */
    private fun calculateRadarTransform(pageCanvas: PageCanvas): RadarTransform {
        // Re-scale canvas to fit inside radar view.
        val canvasWidth = pageCanvas.bounds.width
        val canvasHeight = pageCanvas.bounds.height
        // A canvas that is relatively taller than the radar is fitted by height, otherwise by
        // width, so the whole canvas always fits.
        val scale = if ((canvasWidth / canvasHeight) < (radarSize.x / radarSize.y)) {
            radarSize.y / canvasHeight
        } else {
            radarSize.x / canvasWidth
        }

        // Translate
        //
        // At this point, origin is LeftTop of canvas. So, we want to position it on radar view. Since the
        // re-scaled canvas may not cover the whole radar view, so we need to calculate the empty space on
        // both side and move it to canvas.left.
        val canvasWidthAfterScale = canvasWidth * scale
        val canvasHeightAfterScale = canvasHeight * scale
        val marginX = (radarSize.x - canvasWidthAfterScale) / 2
        val marginY = (radarSize.y - canvasHeightAfterScale) / 2
        // Subtracting the scaled left and top moves the canvas origin to the radar origin before
        // the centring margin is added.
        return ScaleThenTranslateTransform(
            scale = scale,
            translateX = marginX - (pageCanvas.bounds.left * scale),
            translateY = marginY - (pageCanvas.bounds.top * scale),
        )
    }

    /**
     * Blending happens only when more space can be added and progress is positive. Otherwise the
     * plain fit is used, so a negative progress has no effect here.
     */
    private fun calculateProgressTransform(pageCanvas: PageCanvas, progress: Int): RadarTransform {
        return if (pageCanvas.isMoreSpaceAvailable() && progress > 0) {
            val initial = calculateRadarTransform(pageCanvas)
            val final = calculateRadarTransform(pageCanvas.withMoreSpace())
            ProgressTransform(initial, final, progress)
        } else {
            calculateRadarTransform(pageCanvas)
        }
    }
}
