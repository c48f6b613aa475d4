/*
 * Renders preview images of lesson pages with a private whiteboard whose method runner queues
 * every whiteboard command on one executor thread. Callers feed PageContentEvents through
 * updatePage. A SNAPSHOT creates a new page and a white page style with random ids, then replays
 * the snapshot's style, screen shade, canvas and foreground annotations; later events change that
 * page step by step. generatePreview draws the current page into a bitmap that keeps the canvas
 * aspect ratio and returns it as PNG bytes. reset removes the page and style and clears their ids,
 * so a new SNAPSHOT is needed before further updates. Image data that the whiteboard asks for
 * comes from providers registered per image id.
 */
package com.norletor.iqplayer.cwb.glue

import android.graphics.RectF
import com.norletor.iqplayer.util.math.SimpleRect
import android.content.Context
import android.graphics.Bitmap
import androidx.annotation.VisibleForTesting
import com.norletor.bindings.cwbdocument.createPageRecordHandle
import com.norletor.bindings.cwbdocument.createPageStyleRecordHandle
import com.norletor.bindings.cwbdocument.PageRecordHandle
import com.norletor.bindings.cwbdocument.RecordHandle
import com.norletor.bindings.cwbdocument.RecordVersion
import com.norletor.bindings.cwbdocument.SolidBrush
import com.norletor.bindings.smartgraphictypes.RectD
import com.norletor.bindings.smartgraphictypes.SizeD
import com.norletor.bindings.whiteboard.DirectAccessBitmapFactory
import com.norletor.bindings.whiteboard.IWhiteboard
import com.norletor.bindings.whiteboard.WhiteboardFactory
import com.norletor.bindings.whiteboard.document.IDocument
import com.norletor.bindings.whiteboard.document.IDocumentGateway
import com.norletor.bindings.whiteboard.document.IImageLoadingResult
import com.norletor.commonplayer.util.kotlin.launchWithStack
import com.norletor.iqplayer.lesson.domain.AnnotationEventInfo
import com.norletor.iqplayer.lesson.domain.AnnotationEventType
import com.norletor.iqplayer.lesson.domain.LessonResource
import com.norletor.iqplayer.lesson.domain.PageAnnotation
import com.norletor.iqplayer.lesson.domain.PageCanvas
import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.PageContentEventType
import com.norletor.iqplayer.lesson.domain.PageStyle
import com.norletor.iqplayer.lesson.domain.ResourceReader
import com.norletor.iqplayer.preview.domain.PreviewGenerator
import com.norletor.iqplayer.preview.domain.PreviewRequest
import com.norletor.iqplayer.util.cwb.addHatchPatternsToWhiteboard
import com.norletor.iqplayer.util.kotlin.namedSingleThreadExecutor
import com.norletor.iqplayer.util.math.SimplePoint
import com.norletor.iqplayer.util.math.centerInsideOf
import com.norletor.iqplayer.util.math.height
import com.norletor.iqplayer.util.math.intX
import com.norletor.iqplayer.util.math.intY
import com.norletor.iqplayer.util.math.size
import com.norletor.iqplayer.util.math.width
import com.norletor.iqplayer.util.ui.DEFAULT_PAGE_BOUNDS
import com.norletor.iqplayer.workspace.ui.processBuffer
import java.io.ByteArrayOutputStream
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Whether page updates go through the undo/redo stack.
 */
private const val USE_UNDO_REDO_STACK = false

/**
 * Narrows each double edge to a float for the whiteboard preview call.
 */
private fun SimpleRect.toRectF() = RectF(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())

/**
 * Generates preview image of the content in [IWhiteboard].
 *
 * While the caller iterates through each page in a lesson the document structure in the backing
 * [document] updates along accordingly. Running this on the whiteboard's own single-thread
 * [cwbExecutor] to ensure synchronous execution of the operations in the whiteboard.
 *
 * When the preview of the current page is requested the whiteboard generates a bitmap.
 * The bitmap is serialised in a [ByteArray] and returned.
 */
class WhiteboardPreviewGenerator(
    private val context: Context,
    private val loadDispatcher: CoroutineDispatcher,
    private val resourceReader: ResourceReader,
    quality: WhiteboardPreviewQuality
) : PreviewGenerator {

    // Id of the page being built; null before the first SNAPSHOT and after reset, and passed to
    // the gateways as it stands.
    private var pageId: UUID? = null
    // Id of the page's current style; onStyle replaces it with a new random id each time the style
    // changes.
    private var styleId: UUID? = null
    // Kept copy of the page record: shade and size changes are applied to it, and a clone is sent
    // as the page's new metadata, so earlier changes carry into later updates.
    private var pageRecordHandle: PageRecordHandle? = null
    // Bounds from the last canvas event; reset does not clear them.
    private var bounds: SimpleRect? = null

    override suspend fun generatePreview(request: PreviewRequest): ByteArray {
        // Missing bounds are only logged; rendering goes on with DEFAULT_PAGE_BOUNDS and the
        // requested size unchanged.
        if (bounds == null) {
            Timber.e(IllegalStateException("Null bounds in WhiteboardPreviewGenerator.generatePreview"))
        }
        val previewSize = fixAspectRatio(request.size)
        val nativeBitmap = Bitmap.createBitmap(previewSize.intX, previewSize.intY, Bitmap.Config.ARGB_8888)
        // The whiteboard draws straight into nativeBitmap through this direct-access wrapper.
        val cwbBitmap = DirectAccessBitmapFactory.instance().createBitmap(nativeBitmap)
        val previewGenerator = whiteboard.pagePreview

        val rectF = bounds?.toRectF() ?: DEFAULT_PAGE_BOUNDS.toRectF()

        previewGenerator.generateCanvasImage(pageId, rectF, cwbBitmap)

        // cwbExecutor is single-threaded, so encoding here starts only after the whiteboard
        // commands already queued on it have run.
        val dispatcher = cwbExecutor.asCoroutineDispatcher()
        return withContext(dispatcher) { nativeBitmap.toByteArray()}
    }

    // Fits the canvas bounds into a rectangle of the requested size at the origin and returns the
    // fitted size, so the image keeps the page's shape. Null or all-zero bounds return the
    // requested size as it is.
    private fun fixAspectRatio(previewSize: SimplePoint): SimplePoint {
        val bounds = bounds
        return if (bounds == null || bounds == SimpleRect(0.0, 0.0, 0.0, 0.0)) {
            previewSize
        } else {
            bounds.centerInsideOf(SimpleRect(SimplePoint.origin, previewSize)).size
        }
    }

    // Removes the page and its style through the V1 gateway, clears the ids and the page record,
    // then ends preview image generation. With nothing set, only that last step runs.
    override fun reset() {
        val pageId = pageId
        if (pageId != null) {
            gatewayV1.removePage(pageId, false)
        }

        val styleId = styleId
        if (styleId != null) {
            gatewayV1.removePageStyle(styleId)
        }

        this.pageId = null
        pageRecordHandle = null
        this.styleId = null
        whiteboard.pagePreview.finishCanvasImageGeneration()
    }

    override fun close() {
        reset()
    }

    override fun updatePage(event: PageContentEvent) {
        when (event.type) {
            // The !! operators require each event to carry the payload for its type; if it is
            // missing, a NullPointerException is thrown.
            PageContentEventType.STYLE -> onStyle(event.style!!)
            PageContentEventType.SCREENSHADE -> onScreenShade(event.screenShade)
            PageContentEventType.CANVAS -> onCanvas(event.canvas!!)
            PageContentEventType.ANNOTATION -> onAnnotationEvent(event.annotationEventInfo!!)
            PageContentEventType.SNAPSHOT -> {
                // Random ids give every snapshot a new page; the previous page and style are
                // removed only by reset.
                pageId = UUID.randomUUID()
                styleId = UUID.randomUUID()
                pageRecordHandle = createPageRecordHandle(RecordVersion.V1).apply {
                    id = pageId!!
                    title = "Ignored"
                    size = SizeD(800.0, 600.0)
                    // The page refers to the white style inserted next; onStyle below then swaps
                    // it for the snapshot's own style.
                    styleId = this@WhiteboardPreviewGenerator.styleId!!
                }
                gatewayV1.insertPageStyleRecord(
                    createPageStyleRecordHandle(RecordVersion.V1).apply {
                        id = styleId!!
                        // 0xFFFFFFFF as an ARGB int is opaque white; toInt keeps the bit pattern.
                        background = SolidBrush(0xFFFFFFFF.toInt())
                    }
                )
                // The style record is inserted before the page record that refers to it.
                gatewayV1.insertPageRecord(pageRecordHandle!!.clone(), false)
                // The snapshot is replayed in order: style, shade, canvas size, then foreground
                // annotations on the new page.
                onStyle(event.snapshot!!.style)
                onScreenShade(event.snapshot.screenShade)
                onCanvas(event.snapshot.canvas)
                event.snapshot.foreground.forEach { annotation ->
                    addForegroundAnnotation(annotation)
                }
            }
            else -> {
            }
        }
    }

    override fun setImageBufferProvider(imageId: UUID, bufferProvider: suspend () -> LessonResource) {
        // A second registration for the same image id replaces the earlier provider.
        imageProviders[imageId] = bufferProvider
    }

    private fun onStyle(style: PageStyle) {
        // Gives the incoming style record a new random id, inserts it and assigns it to the page,
        // and only then removes the old style, so the page is switched before its old style goes
        // away. The style's annotations are attached to the new style id.
        val oldStyleId = styleId
        style.record.clone().apply {
            id = UUID.randomUUID()
        }.also { rh ->
            styleId = rh.id

            getGateway(rh).insertPageStyleRecord(rh)
            getGateway(rh).changePageStyle(pageId, styleId, false)
            getGateway(rh).removePageStyle(oldStyleId)

            style.annotations.forEach { annotation ->
                getGateway(annotation).insertAnnotationRecordForPageStyle(annotation.clone(), styleId)
            }
        }
    }

    private fun onScreenShade(screenShade: SimpleRect?) {
        // Before any SNAPSHOT, pageRecordHandle is null and the whole chain does nothing.
        pageRecordHandle
            ?.apply {
                // A null shade hides the shade and leaves the stored rectangle unchanged.
                screenShadeVisible = screenShade != null
                screenShade?.also { shade ->
                    this.screenShade = RectD(shade.left, shade.top, shade.right, shade.bottom)
                }
            }?.clone()
            ?.also { rh ->
                pageRecordHandle?.also {
                    getGateway(it).updatePageRecordMetadata(pageId, rh, false)
                }
            }
    }

    private fun onCanvas(canvas: PageCanvas) {
        // Bounds are stored even when no page exists; the page size is updated only once a page
        // record exists.
        bounds = canvas.bounds
        pageRecordHandle
            ?.apply { size = SizeD(canvas.bounds.width, canvas.bounds.height) }
            ?.clone()
            ?.also { rh ->
                pageRecordHandle?.also {
                    getGateway(it).updatePageRecordMetadata(pageId, rh, false)
                }
            }
    }

    private fun onAnnotationEvent(eventInfo: AnnotationEventInfo) {
        when (eventInfo.type) {
            AnnotationEventType.ADD -> addForegroundAnnotation(eventInfo.annotation!!)
            AnnotationEventType.UPDATE -> updateForegroundAnnotation(eventInfo.annotation!!)
            AnnotationEventType.REMOVE -> removeForegroundAnnotation(eventInfo.annotationId!!)
            else -> {
            }
        }
    }

    // Single worker thread for this instance; the whiteboard's method runner queues its commands
    // here.
    private val cwbExecutor = namedSingleThreadExecutor("WhiteboardPreviewGenerator")

    // Unlike GLOBAL_WHITEBOARD, which runs methods on the calling thread, this whiteboard hands
    // every command to cwbExecutor and returns without waiting.
    private val whiteboard: IWhiteboard = WhiteboardFactory.createWhiteboardWithCustomMethodRunner { command -> cwbExecutor.execute(command) }
    private val document: IDocument = whiteboard.document
    private val gatewayV1: IDocumentGateway = document.getDocumentGateway(1)
    private val gatewayV2: IDocumentGateway = document.getDocumentGateway(2)
    // Read by the image loading listener; a request for an id with no provider is ignored.
    @VisibleForTesting
    internal val imageProviders: MutableMap<UUID, suspend () -> LessonResource> = mutableMapOf()

    init {
        // Hatch patterns are loaded only for HIGH quality.
        if (quality == WhiteboardPreviewQuality.HIGH) {
            addHatchPatternsToWhiteboard(context.applicationContext, whiteboard)
        }

        // Loads the buffer of each image the whiteboard asks for and hands it back to the whiteboard.
        val imageLoadingListener: (IImageLoadingResult) -> Unit = { result ->
            GlobalScope.launchWithStack(Dispatchers.Main) {
                // Each image request runs in its own coroutine on the main dispatcher; the
                // provider is called there, and buffer processing moves to loadDispatcher.
                try {
                    // imageResouceId must be a UUID string; otherwise fromString throws and the
                    // catch below logs it.
                    imageProviders[UUID.fromString(result.imageResouceId)]?.let {
                        val res = it.invoke()
                        withContext(
                            context = loadDispatcher
                        ) {
                            result.processBuffer(res, resourceReader, context)
                        }
                    }
                } catch (c: CancellationException) {
                    // Cancellation is rethrown so the coroutine ends as cancelled; any other
                    // failure is only logged.
                    throw c
                } catch (t: Throwable) {
                    Timber.e(t)
                }
            }
        }

        // Both gateways use the same listener, so V1 and V2 image requests share one provider map.
        gatewayV1.setImageLoadingListener { result ->
            imageLoadingListener(result)
        }

        gatewayV2.setImageLoadingListener {result ->
            imageLoadingListener(result)
        }
    }

    // Version 1 records use the V1 gateway; any other version, 3 included, uses V2.
    private fun getGateway(record: RecordHandle) =
        if (record.version.raw == 1) gatewayV1 else gatewayV2

    private fun addForegroundAnnotation(annotation: PageAnnotation) {
        getGateway(annotation.record).insertAnnotationRecord(annotation.record.clone(), pageId, false)
    }

    private fun updateForegroundAnnotation(annotation: PageAnnotation) {
        getGateway(annotation.record).updateAnnotationRecord(annotation.record.clone(), pageId, false)
    }

    private fun removeForegroundAnnotation(annotationId: UUID) {
        // Only the id is known here, so the gateway can't be chosen from a record version and V1
        // is used.
        gatewayV1.removeAnnotationRecord(annotationId, pageId, false)
    }

    @Suppress("unused")
    private fun addBackgroundAnnotation(annotation: PageAnnotation) {
        getGateway(annotation.record).insertAnnotationRecordForPageStyle(annotation.record.clone(), styleId)
    }

    @Suppress("unused")
    private fun updateBackgroundAnnotation(annotation: PageAnnotation) {
        getGateway(annotation.record).updateAnnotationRecordForPageStyle(annotation.record.clone(), styleId)
    }

    @Suppress("unused")
    private fun removeBackgroundAnnotation(annotationId: UUID) {
        gatewayV1.removeAnnotationRecordForPageStyle(annotationId, styleId)
    }

}

/**
 * Encodes as lossless PNG; for PNG the quality value 100 is ignored.
 */
private fun Bitmap.toByteArray(): ByteArray = ByteArrayOutputStream().use {
    compress(Bitmap.CompressFormat.PNG, 100, it)
    it.toByteArray()
}
