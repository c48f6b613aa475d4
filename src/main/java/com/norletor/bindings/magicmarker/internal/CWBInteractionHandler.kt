/*
 * Turns handwriting recognition results into edits of a whiteboard document: it reads ink
 * annotation records, decides whether a stroke is an edit gesture over nearby text, and replaces
 * ink with text, shape or image annotations. Document access goes through a gateway that is
 * fetched again from the whiteboard on every property read, and the suspend methods switch to the
 * supplied dispatcher before using it. A caller typically runs performInkGestureRecognition first,
 * then passes its rectangle and ids to one of the handle*Gesture methods, or uses an
 * apply*InkRecognition method for plain recognition results. Each record insert or removal waits
 * on the gateway's future and then notifies the listener. Recognition suggestions for created text
 * live in a concurrent map keyed by annotation id string, and edits to that text drop them.
 */
package com.norletor.bindings.magicmarker.internal

import android.graphics.BitmapFactory
import android.graphics.PointF
import android.graphics.RectF
import android.util.Log
import android.view.KeyEvent

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.cwbdocument.AnnotationRecordListHandle
import com.norletor.bindings.magicmarker.HandwritingAnnotationListener
import com.norletor.bindings.magicmarker.ImageLoader
import com.norletor.bindings.magicmarker.enums.AnnotationType
import com.norletor.bindings.magicmarker.enums.InkGestureType
import com.norletor.bindings.magicmarker.enums.PenBehaviour
import com.norletor.bindings.magicmarker.enums.ShapeAnnotationType
import com.norletor.bindings.magicmarker.enums.ShapeDataType
import com.norletor.bindings.magicmarker.models.DoublePoint
import com.norletor.bindings.magicmarker.models.InkGestureRecognitionData
import com.norletor.bindings.magicmarker.models.InkPropertyData
import com.norletor.bindings.magicmarker.models.TextRecordId
import com.norletor.bindings.smartgraphictypes.RSTTransform
import com.norletor.bindings.smartgraphictypes.RectD
import com.norletor.bindings.smartgraphictypes.SizeD
import com.norletor.bindings.whiteboard.IAnnotationList
import com.norletor.bindings.whiteboard.ITextEditor
import com.norletor.bindings.whiteboard.IToolUseEventListener
import com.norletor.bindings.whiteboard.IWhiteboard
import com.norletor.bindings.whiteboard.IWorkspace
import com.norletor.bindings.whiteboard.IWorkspaceCoordinateMapper
import com.norletor.bindings.whiteboard.TextEditorCoordinateSpace
import com.norletor.bindings.whiteboard.document.IDocumentGateway

import java.io.ByteArrayInputStream
import java.io.InputStream
import java.util.UUID
import java.util.Vector
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/**
 * All collaborators are nullable, and most operations end silently without changes when the
 * whiteboard, workspace, gateway or editor is absent. The non-suspend helpers do not switch
 * dispatcher themselves; inside this class they are called from blocks that already run on
 * cwbDispatcher.
 */
class CWBInteractionHandler(
    private val whiteboard: IWhiteboard?,
    internal val imageLoader: ImageLoader?,
    private val listener: HandwritingAnnotationListener?,
    private val cwbDispatcher: CoroutineDispatcher,
    private val hwrPenInUseCallback: () -> Unit
) {
    /**
     * A getter, not a stored value: every read asks the whiteboard's document again, so a replaced
     * document is picked up and a missing one yields null.
     */
    private val documentGateway: IDocumentGateway?
        get() =
            whiteboard?.document?.getDocumentGateway(2)
    /**
     * Re-read on each access, like the gateway, so it is null until the whiteboard has a
     * workspace.
     */
    internal val workspace: IWorkspace?
        get() =
            whiteboard?.workspace
    /**
     * Blocks on the workspace's future for the current page id on each read.
     */
    private val currentPageId: UUID?
        get() =
            workspace?.currentPageId?.get()

    /**
     * Parsing of annotation records, point extraction, bounds math and creation of new records are
     * all delegated to this helper.
     */
    internal val annotationRecordUtil = AnnotationRecordUtil()

    /**
     * Runs one non-interactive edit session on a list that holds only the given record. Used for
     * appending recognized words to existing text, with the caller adding the separating space.
     */
    internal fun appendTextToTextAnnotation(pageId: UUID, recordId: UUID, text: String) {
        Log.d(TAG, "Append text: \"${text}\" to text record id: ${recordId}")
        val editor: ITextEditor? = whiteboard?.workspace?.textEditor
        if (editor == null) {
            return
        }
        val gateway: IDocumentGateway? = documentGateway
        val list = gateway?.getAnnotationList(pageId, arrayOf(recordId))?.get()
        if (list == null) {
            return
        }
        editor.startNoninteractiveEditing(list)
        // Moving the caret to the end first makes the inserted text go after the existing content,
        // not at the caret position the editor starts with.
        editor.handleShortcutEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MOVE_END))
        editor.insertText(text)
        editor.endEditing()
    }

    /**
     * With a null point the edit session starts without a position; otherwise it starts at the
     * point, read as canvas coordinates. The gesture handlers pass the top-left of the recognized
     * hotspot here.
     */
    internal fun insertTextInTextAnnotation(
        text: String,
        textAnnotationId: UUID,
        atPoint: PointF?,
        pageId: UUID
    ) {
        val editor: ITextEditor? = whiteboard?.workspace?.textEditor
        if (editor == null) {
            return
        }
        val list: IAnnotationList? =
            documentGateway?.getAnnotationList(pageId, arrayOf(textAnnotationId))?.get()

        if (list == null) {
            return
        }
        if (atPoint == null) {
            Log.d(TAG, "Inserting \"$text\" in annotation $textAnnotationId")
            editor.startNoninteractiveEditing(list)
        } else {
            Log.d(TAG, "Inserting \"$text\" at point $atPoint in annotation $textAnnotationId")
            editor.startNoninteractiveEditing(list, TextEditorCoordinateSpace.CANVAS, atPoint)
        }
        editor.insertText(text)
        editor.endEditing()
    }

    /**
     * Swaps the whole text of one record for the given string in a single edit session. It returns
     * without changes when the gateway or editor is missing or the record is not found on the
     * page.
     */
    fun replaceTextInTextAnnotation(pageId: UUID, recordId: UUID, text: String) {
        val gateway = documentGateway ?: return
        val editor: ITextEditor? = whiteboard?.workspace?.textEditor ?: return
        val annotationList = gateway.getAnnotationList(pageId, arrayOf(recordId)).get()
        if (annotationList != null) {
            editor?.startNoninteractiveEditing(annotationList)
            editor?.replaceAllText(text)
            editor?.endEditing()
        }
    }

    /**
     * Registers a tool-use listener on the current workspace, so it has an effect only once a
     * workspace exists.
     */
    fun onWorkspaceReady() {
        whiteboard?.workspace?.setToolUseEventListener(object : IToolUseEventListener {
            override fun onToolUseBegin(args: IToolUseEventListener.Args) {
                Log.d(TAG, "onToolUseBegin(${args.behaviour})")
                // Only begin events whose behaviour value equals 1 trigger the callback; end
                // events are ignored.
                if (args.behaviour == 1) {
                    hwrPenInUseCallback()
                }
            }

            override fun onToolUseEnd(args: IToolUseEventListener.Args) {
            }
        })
    }

    fun getAnnotationType(annotation: AnnotationRecordHandle): AnnotationType {
        return annotationRecordUtil.getAnnotationType(annotation)
    }

    /**
     * Only these three pen behaviours count as recognizable; any other value returned by the
     * helper gives false.
     */
    fun isRecognizableAnnotation(annotation: AnnotationRecordHandle): Boolean {
        val behaviour = annotationRecordUtil.getAnnotationPenBehaviour(annotation)
        return behaviour == PenBehaviour.TEXT_RECOGNITION
                || behaviour == PenBehaviour.SHAPE_RECOGNITION
                || behaviour == PenBehaviour.EQUATION_RECOGNITION
    }

    /**
     * Callers inside this class pass a null mapper.
     */
    fun getInkPoints(
        handle: AnnotationRecordHandle,
        mapper: IWorkspaceCoordinateMapper?
    ): Vector<DoubleArray> {
        return annotationRecordUtil.getInkPoints(handle, mapper)
    }

    /**
     * Same as getInkPoints, but the record with the given id is passed on to be left out.
     */
    fun getInkPointsExcluding(
        handle: AnnotationRecordHandle,
        exclude: UUID,
        mapper: IWorkspaceCoordinateMapper?
    ): Vector<DoubleArray> {
        return annotationRecordUtil.getInkPointsExcluding(handle, exclude, mapper)
    }

    /**
     * Reads the current page id and its records on the dispatcher, then logs them; it does nothing
     * when the gateway or record list is missing.
     */
    suspend fun debugLogAnnotations() {
        withContext(cwbDispatcher) {
            val gateway = documentGateway ?: return@withContext
            val list: AnnotationRecordListHandle? =
                gateway.getAnnotationRecords(currentPageId)?.get()
            if (list == null) {
                return@withContext
            }
            annotationRecordUtil.debugLogAnnotations(list)
        }
    }

    /**
     * Classifies one ink annotation as an insert-space, insert-text or delete gesture over a
     * nearby text annotation, or returns null. It picks the ink to recognize, measures its bounds,
     * finds a text record near them, runs the caller's recognizer on that ink, and maps the
     * candidate strings to a gesture with a target rectangle in canvas coordinates.
     */
    suspend fun performInkGestureRecognition(
        pageId: UUID,
        annotation: AnnotationRecordHandle,
        plainTextRecognitionOptions: (suspend (List<AnnotationRecordHandle>) -> List<String>?)
    ): InkGestureRecognitionData? {
        return withContext(cwbDispatcher) {
            val gateway = documentGateway ?: return@withContext null
            // For ink-only groups only the caret gesture can match; the space and delete branches
            // below require a single ink record.
            val isInkOnlyGroup = annotationRecordUtil.isInkOnlyGroup(annotation)

            // handle stores the topmost ink handle. Also get the ink points for it.
            var handle: AnnotationRecordHandle
            val points: Vector<DoubleArray>
            if (isInkOnlyGroup) {
                // In a group only the topmost child is recognized, and its points are read through
                // the group; a group without a child yields null.
                handle = annotationRecordUtil.getTopmostChildAnnotation(annotation) ?: return@withContext null
                points = annotationRecordUtil.getChildInkPoints(
                    annotation, handle, null
                )
            } else {
                handle = annotation
                points = annotationRecordUtil.getInkPoints(handle, null)
            }

            // Ink with no extent cannot be placed against text, so it yields null.
            val inkBounds: RectD = annotationRecordUtil.getBoundsOfPoints(points)
            if (inkBounds.isEmpty) {
                return@withContext null
            }

            // Collects the bounds of every text record on the page. mapNotNull drops records whose
            // bounds could not be read, and toMap keeps the order of the ids.
            val textRecordsList = gateway.getAnnotationTextRecords(pageId).get()
            val textRecordIds: Array<UUID> = annotationRecordUtil.getAnnotationIds(textRecordsList)
            val textRecordBounds = textRecordIds.mapNotNull { recordId ->
                getBoundingRect(pageId, recordId)?.let { recordId to it }
            }.toMap()
            // With no readable text records on the page there is nothing a gesture could edit.
            if (textRecordBounds.isEmpty()) {
                return@withContext null
            }

            // Falls back to 1.0 when the zoom cannot be read, so the pixel margins below are then
            // used as canvas units.
            val zoom = whiteboard?.workspace?.absoluteZoom?.get()?.toDouble() ?: 1.0

            // hotspot is used to limit the search area for text annotations
            val hotspot = RectD(inkBounds).apply { inset(-20 / zoom, -20 / zoom) }
            // The hotspot grows the ink bounds by 20 screen units on every side, converted to
            // canvas units by dividing by the zoom. At zoom 2 that is 10 units per side, so a 100
            // by 40 ink box becomes 120 by 60.
            val intersection = RectD()
            val textRecordBoundsIntersection = RectD()
            var textAnnotationId: UUID? = null
            // The first text record in map order whose bounds touch the hotspot becomes the
            // target. intersection keeps that overlap with the hotspot, and
            // textRecordBoundsIntersection its overlap with the bare ink bounds, which is empty
            // when the text only touches the added margin.
            for ((textRecordId, textRect) in textRecordBounds) {
                if (intersection.setIntersect(textRect, hotspot)) {
                    textAnnotationId = textRecordId
                    textRecordBoundsIntersection.setIntersect(textRect, inkBounds)
                    break   // Just take any intersection from a list of text annotations
                }
            }
            if (textAnnotationId == null) {
                return@withContext null
            }

            // perform recognition
            val textResults = plainTextRecognitionOptions(listOf(handle))
            // A null result from the recognizer ends recognition without a gesture.
            if (textResults == null) {
                return@withContext null
            }
            // Candidates are checked in recognizer order, and the first one that passes its checks
            // returns. A candidate that fails its size check lets the loop go on to the next
            // candidate.
            for (text in textResults) {
                // A vertical-bar-like candidate means insert space, but not when any candidate is
                // a caret; the caret then wins once the loop reaches it.
                if (!isInkOnlyGroup && (text == "|" || text == "I" || text == "l" || text == "1") &&
                    !textResults.contains("^")
                ) {
                    // The overlap must be taller than 15 screen units in canvas terms; at zoom 1.5
                    // that is 10 canvas units.
                    if (textRecordBoundsIntersection.height() > 15 / zoom) {
                        // A 1 by 1 rectangle at the center of the overlap marks the insertion
                        // point; handleInsertSpaceGesture uses its top-left.
                        val pos = textRecordBoundsIntersection.center()
                        return@withContext InkGestureRecognitionData(
                            InkGestureType.INSERT_SPACE,
                            RectF(
                                pos.x.toFloat(),
                                pos.y.toFloat(),
                                pos.x.toFloat() + 1,
                                pos.y.toFloat() + 1
                            ),
                            textAnnotationId,
                            handle.id
                        )
                    }
                } else if (text == "^") {
                    // Starts from the top middle of the ink bounds and asks the helper for the
                    // topmost point of the stroke relative to it, so the text goes in at the
                    // caret's tip. Groups are allowed here.
                    val pos = DoublePoint(inkBounds.center().x, inkBounds.top)
                    val topmostPoint: DoublePoint =
                        annotationRecordUtil.getTopmostPoint(points, pos)
                    return@withContext InkGestureRecognitionData(
                        InkGestureType.INSERT_TEXT,
                        RectF(
                            topmostPoint.x.toFloat(),
                            topmostPoint.y.toFloat(),
                            topmostPoint.x.toFloat() + 1,
                            topmostPoint.y.toFloat() + 1
                        ),
                        textAnnotationId,
                        handle.id
                    )
                } else if (!isInkOnlyGroup && (text == "\\" || text == "-" || text == "_" || text == "/")) {
                    // For a stroke-like candidate the target is chosen again: every text record is
                    // tested, and one whose hotspot overlap has a strictly larger area than the
                    // current best replaces it, so ties keep the earlier record.
                    val textRecordBoundsIntersectionDelete = RectD()
                    // Not null here, as the null case returned above.
                    var deleteAnnotationId: UUID = textAnnotationId!!
                    for ((textRecordId, textRect) in textRecordBounds) {
                        textRecordBoundsIntersectionDelete.apply {
                            if (setIntersect(textRect, hotspot) &&
                                (width() * height() > intersection.width() * intersection.height())
                            ) {
                                // Stores the new best area and the overlap of this record with the
                                // ink bounds, which becomes the delete rectangle.
                                intersection.set(left, top, right, bottom)
                                textRecordBoundsIntersection.setIntersect(
                                    textRect,
                                    inkBounds
                                )
                                deleteAnnotationId = textRecordId
                            }
                        }
                    }
                    // The overlap must be wider than 15 screen units in canvas terms.
                    // handleDeleteGesture later deletes along a horizontal line through the middle
                    // of this rectangle.
                    if (textRecordBoundsIntersection.width() > 15 / zoom) {
                        return@withContext InkGestureRecognitionData(
                            InkGestureType.DELETE,
                            RectF(
                                textRecordBoundsIntersection.left.toFloat(),
                                textRecordBoundsIntersection.top.toFloat(),
                                textRecordBoundsIntersection.right.toFloat(),
                                textRecordBoundsIntersection.bottom
                                    .toFloat()
                            ),
                            deleteAnnotationId,
                            handle.id
                        )
                    }
                }
            }
            // No candidate produced a gesture.
            null
        }
    }

    /**
     * Performs an insert gesture in this order: insert the text at the hotspot's top-left, drop
     * the target's suggestions, then remove the recognized ink records, the gesture record and, if
     * given, one more text record. All removals are undoable.
     */
    suspend fun handleInsertGesture(
        inkAnnotations: List<AnnotationRecordHandle>,
        hotspot: RectF,
        targetAnnotation: UUID,
        pageId: UUID,
        gestureAnnotation: AnnotationRecordHandle,
        text: String,
        textRecordToDelete: TextRecordId?
    ) {
        withContext(cwbDispatcher) {
            Log.d(TAG, "Insert text gesture")
            insertTextInTextAnnotation(
                text,
                targetAnnotation,
                PointF(hotspot.left, hotspot.top),
                pageId
            )
            // The target's text has changed, so its stored recognition alternatives no longer
            // apply.
            removeTextAnnotationSuggestions(targetAnnotation.toString())

            for (handle in inkAnnotations) {
                removeAnnotationRecord(handle.id, pageId, true)
            }
            removeAnnotationRecord(
                gestureAnnotation.id, pageId, true
            )
            // This record is removed from its own page, which may differ from pageId.
            if (textRecordToDelete != null) {
                removeAnnotationRecord(
                    textRecordToDelete.recordId,
                    textRecordToDelete.pageId,
                    true
                )
            }
        }
    }

    /**
     * Inserts a single space at the hotspot's top-left, then drops the target's suggestions and
     * removes the gesture record.
     */
    suspend fun handleInsertSpaceGesture(
        hotspot: RectF,
        targetAnnotation: UUID,
        pageId: UUID,
        gestureAnnotation: AnnotationRecordHandle
    ) {
        withContext(cwbDispatcher) {
            Log.d(TAG, "Insert space gesture")
            insertTextInTextAnnotation(
                " ",
                targetAnnotation,
                PointF(
                    hotspot.left,
                    hotspot.top
                ),
                pageId
            )
            removeTextAnnotationSuggestions(targetAnnotation.toString())
            removeAnnotationRecord(
                gestureAnnotation.id,
                pageId,
                true
            )
        }
    }

    /**
     * Deletes the text crossed by a horizontal line through the hotspot's vertical center, from
     * its left to its right edge. For a hotspot of left 10, top 20, right 110, bottom 40 the line
     * runs from (10,30) to (110,30).
     */
    suspend fun handleDeleteGesture(
        hotspot: RectF,
        targetAnnotation: UUID,
        pageId: UUID,
        gestureAnnotation: AnnotationRecordHandle
    ) {
        withContext(cwbDispatcher) {
            Log.d(TAG, "Delete gesture")
            val gateway = documentGateway ?: return@withContext
            val editor: ITextEditor? = whiteboard?.workspace?.textEditor
            if (editor == null) {
                return@withContext
            }
            val list: IAnnotationList? = gateway.getAnnotationList(
                pageId,
                arrayOf(targetAnnotation)
            ).get()
            // A missing target skips the deletion, but the gesture record below is still removed.
            if (list != null) {
                val start = PointF(
                    hotspot.left,
                    hotspot.centerY()
                )
                val end = PointF(
                    hotspot.right,
                    hotspot.centerY()
                )
                Log.d(
                    TAG,
                    "Deleting text between $start and $end in annotation $targetAnnotation"
                )
                editor.startNoninteractiveEditing(list)
                editor.deleteText(
                    list,
                    TextEditorCoordinateSpace.CANVAS,
                    start,
                    end
                )
                editor.endEditing()
                removeTextAnnotationSuggestions(targetAnnotation.toString())
            }
            removeAnnotationRecord(
                gestureAnnotation.id,
                pageId,
                true
            )
        }
    }

    /**
     * Turns recognized text into document text and returns the id of the record that now holds it.
     * Empty text changes nothing and returns the given append target, which may be null. With an
     * append target, the ink is removed and the text is appended after a space. Otherwise a new
     * text annotation is sized to the ink, placed over it, and inserted in place of the ink.
     */
    suspend fun applyTextInkRecognition(
        text: String, suggestions: List<String>,
        inkAnnotations: List<AnnotationRecordHandle>,
        pageId: UUID,
        properties: InkPropertyData,
        appendToTextRecordId: TextRecordId?
    ): TextRecordId? {
        return withContext(cwbDispatcher) {
            if (text.isEmpty()) {
                return@withContext appendToTextRecordId
            }
            Log.d(TAG, "process text: $text - $appendToTextRecordId")
            if (appendToTextRecordId != null) {
                for (handle in inkAnnotations) {
                    removeAnnotationRecord(
                        handle.id, pageId, true
                    )
                }
                appendTextToTextAnnotation(
                    appendToTextRecordId.pageId,
                    appendToTextRecordId.recordId,
                    " $text"
                )
                // Appending changes the text, so suggestions made for the earlier text are
                // dropped.
                textAnnotationsSuggestions.remove(appendToTextRecordId.recordId.toString())
                appendToTextRecordId
            } else {
                // Union of the point bounds of every ink record, read without a mapper.
                val inkBounds = inkAnnotations.fold(RectD()) { acc, handle ->
                    acc.apply { union(annotationRecordUtil.getBoundsOfPoints(annotationRecordUtil.getInkPoints(handle, null))) }
                }
                // Size the recognized text would take in the given font, used to clamp the box
                // taken from the ink.
                var textBounds = annotationRecordUtil.getTextBounds(
                    text, properties.fontFamily, properties.fontWeight, properties.fontSize
                )
                val zoom = getZoom()
                // Ink size is converted to screen units and compared to the measured text size as
                // ratios.
                var (width, height) = inkBounds.width() * zoom to inkBounds.height() * zoom
                val (widthDiff, heightDiff) = width / textBounds.width() to height / textBounds.height()

                // Keeps the box between 0.66 and 1.5 times the measured text size. Text 100 wide
                // and ink 200 screen units wide give a ratio of 2, so the width becomes 150; ink
                // 50 wide gives 0.5, so it becomes 66. A minimum of 10 is applied next.
                if (widthDiff < 0.66) {
                    width = textBounds.width() * 0.66
                } else if (widthDiff > 1.5) {
                    width = textBounds.width() * 1.5
                }
                if (heightDiff < 0.66) {
                    height = textBounds.height() * 0.66
                } else if (heightDiff > 1.5) {
                    height = textBounds.height() * 1.5
                }
                if (width < 10 ) {
                    width = 10.0
                }
                if (height < 10 ) {
                    height = 10.0
                }
                // Back to canvas units before the ink rectangle is resized.
                width /= zoom
                height /= zoom
                // Insetting by half the difference on each side resizes the ink box about its
                // center. A 200 wide box targeted at 150 is inset 25 per side; a negative
                // difference grows it.
                inkBounds.inset((inkBounds.width() - width) / 2, (inkBounds.height() - height) / 2)
                // Keeps the ink box's left and top but takes right and bottom from the visible
                // viewport, when available, so its size is the room from the text's corner to the
                // viewport edge.
                val viewport = RectD(inkBounds)
                val absoluteViewport = workspace?.currentViewportInCanvasCoordinate?.get()
                if (absoluteViewport != null) {
                    viewport.right = absoluteViewport.right.toDouble()
                    viewport.bottom = absoluteViewport.bottom.toDouble()
                }
                val textAnnotation = annotationRecordUtil.createTextAnnotation(
                    text,
                    properties.fontFamily,
                    properties.fontWeight,
                    properties.fontSize,
                    properties.color,
                    inkBounds.toSize(),
                    SizeD(textBounds.width().toDouble(), textBounds.height().toDouble()),
                    viewport.toSize()
                )
                // The record is created at the origin and moved to the ink box's top-left.
                textAnnotation.translate(inkBounds.left, inkBounds.top)
                // Stores the creation id as a property; getTextAnnotationSuggestions looks
                // suggestions up by this value.
                textAnnotation.setProperties(mapOf(ANNOTATION_ID_KEY to textAnnotation.id.toString()))
                try {
                    // Takes the stacking order of the last ink record. With an empty list last()
                    // throws, the exception is swallowed and the record keeps its default order.
                    textAnnotation.zIndex = inkAnnotations.last().zIndex
                }  catch (e: Exception) { }
                if (suggestions.isNotEmpty()) {
                    textAnnotationsSuggestions[textAnnotation.id.toString()] = suggestions
                }
                val newAnnotationId = textAnnotation.id
                // The ink is removed before the text record is inserted, and each step notifies
                // the listener.
                for (handle in inkAnnotations) {
                    removeAnnotationRecord(
                        handle.id,
                        pageId,
                        true
                    )
                }
                insertAnnotationRecord(textAnnotation, pageId)
                TextRecordId(pageId, newAnnotationId)
            }
        }
    }

    /**
     * Replaces the ink records with one recognized shape sized to their combined bounds. Shape
     * data is either a shape name or an XML document whose first supported element picks the
     * shape; any other input leaves the ink unchanged.
     */
    suspend fun applyShapeInkRecognition(
        string: String, type: ShapeDataType,
        pageId: UUID, properties: InkPropertyData, inkAnnotations: List<AnnotationRecordHandle>
    ){
        withContext(cwbDispatcher) {
            var resultRectangle = RectD()
            var hasFirstRect = false
            for (handle in inkAnnotations) {
                // Each record's bounds are moved by the translation of its transform; only
                // translation is applied. A transform that is not an RSTTransform throws
                // ClassCastException out of the method.
                val transform = handle.transform as RSTTransform
                val rect = handle.bounds
                rect.offset(transform.translationX, transform.translationY)
                if (!hasFirstRect) {
                    // The first rectangle is taken as is, so the empty starting RectD never enters
                    // the union; with no ink records it stays empty.
                    resultRectangle = rect
                    hasFirstRect = true
                } else {
                    resultRectangle.union(rect)
                }
            }
            val resultAnnotationRecord = when (type) {
                ShapeDataType.SHAPETEXT -> {
                    // Only these four names are known; any other name yields no shape and nothing
                    // is replaced.
                    when (string) {
                        "RECTANGLE" -> {
                            val rectangle = resultRectangle
                            annotationRecordUtil.createShapeAnnotation(ShapeAnnotationType.RECTANGLE, rectangle.toSize(), "", properties.lineThickness.toFloat(), properties.color)
                        }
                        "TRIANGLE" -> {
                            val rectangle = resultRectangle
                            // Triangle with its apex at the top center and its base along the
                            // bottom edge. For a box of 0,0 to 100,60 the path is M50.0,0.0
                            // L0.0,60.0 L100.0,60.0 Z.
                            val path = "M${rectangle.centerX()},${rectangle.top} L${rectangle.left},${rectangle.bottom} L${rectangle.right},${rectangle.bottom} Z"
                            annotationRecordUtil.createShapeAnnotation(ShapeAnnotationType.PATH, rectangle.toSize(), path, properties.lineThickness.toFloat(), properties.color)
                        }
                        "ARROW" -> {
                            val rectangle = resultRectangle
                            // Upward arrow outline: tip at the top center, wings out to both edges
                            // at mid height, then a stem from a quarter to three quarters of the
                            // width down to the bottom. For a box 100 wide the stem runs at x 25
                            // and x 75.
                            val path = "M${rectangle.centerX()},${rectangle.top} L${rectangle.left},${rectangle.centerY()} L${rectangle.left + rectangle.width() / 4},${rectangle.centerY()} L${rectangle.left + rectangle.width() / 4},${rectangle.bottom} L${rectangle.left + rectangle.width() * 3 / 4},${rectangle.bottom} L${rectangle.left + rectangle.width() * 3 / 4},${rectangle.centerY()} L${rectangle.right},${rectangle.centerY()} Z"
                            annotationRecordUtil.createShapeAnnotation(ShapeAnnotationType.PATH, rectangle.toSize(), path, properties.lineThickness.toFloat(), properties.color)
                        }
                        "ELLIPSE" -> {
                            annotationRecordUtil.createShapeAnnotation(ShapeAnnotationType.ELLIPSE, resultRectangle.toSize(), "", properties.lineThickness.toFloat(), properties.color)
                        }
                        else -> {
                            null
                        }
                    }
                }
                ShapeDataType.XML -> {
                    try {
                        // Parses the string's bytes with namespace processing on; any parse or
                        // creation exception is printed and yields no shape.
                        val stream: InputStream = ByteArrayInputStream(string.toByteArray())
                        val factory: XmlPullParserFactory = XmlPullParserFactory.newInstance()
                        val parser: XmlPullParser = factory.newPullParser()
                        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true)
                        parser.setInput(stream, null)
                        var shape: AnnotationRecordHandle? = null
                        var eventType = parser.eventType

                        // the first supported shape element decides the result
                        loop@ while (eventType != XmlPullParser.END_DOCUMENT) {
                            // Non-tag events have no name, and the empty string matches none of
                            // the shape elements.
                            val name = parser.name ?: ""
                            when(eventType){
                                XmlPullParser.START_TAG -> {
                                    when(name){
                                        "ellipse", "circle" -> {
                                            shape = annotationRecordUtil.createShapeAnnotation(ShapeAnnotationType.ELLIPSE, resultRectangle.toSize(), "", properties.lineThickness.toFloat(), properties.color)
                                            break@loop
                                        }
                                        "path" -> {
                                            var path = ""
                                            for(counter in 0 until parser.attributeCount) {
                                                // Takes the path data from the d attribute; if it is
                                                // absent the path stays empty.
                                                if (parser.getAttributeName(counter) == "d") {
                                                    path = parser.getAttributeValue(counter)
                                                }
                                            }
                                            shape = annotationRecordUtil.createShapeAnnotation(ShapeAnnotationType.PATH, resultRectangle.toSize(), path, properties.lineThickness.toFloat(), properties.color)
                                            break@loop
                                        }
                                        "rect" -> {
                                            shape = annotationRecordUtil.createShapeAnnotation(ShapeAnnotationType.RECTANGLE, resultRectangle.toSize(), "", properties.lineThickness.toFloat(), properties.color)
                                            break@loop
                                        }
                                    }
                                }
                            }
                            eventType = parser.next()
                        }
                        // Stays null when the document holds no ellipse, circle, path or rect
                        // element.
                        shape
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
                else -> {
                    Log.d(TAG, "Unknown shape data type")
                    null
                }
            }
            // replace the ink annotations with the recognized shape annotation
            if (resultAnnotationRecord != null) {
                // Stacking order and position share one try, so an empty ink list makes last()
                // throw and skips the move as well.
                try {
                    resultAnnotationRecord.zIndex = inkAnnotations.last().zIndex
                    resultAnnotationRecord.translate(resultRectangle.left, resultRectangle.top)
                }  catch (e: Exception) { }

                // Ink is removed and the shape inserted only when a shape was produced.
                for (inkHandle in inkAnnotations) {
                    removeAnnotationRecord(inkHandle.id, pageId, true)
                }
                insertAnnotationRecord(resultAnnotationRecord, pageId)
            }
        }
    }

    /**
     * Replaces ink with an image of the rendered math result. The bitmap is registered in the
     * image loader under a new random id, and the image record references it by that id. For a
     * solved result the image is made 1.4 times as wide as the ink, keeping its left edge: a 100
     * wide ink box becomes 140 wide.
     */
    suspend fun applyMathInkRecognition(
        imageFilePath: String,
        inkAnnotations: List<AnnotationRecordHandle>,
        isSolved: Boolean,
        pageId: UUID
    ): AnnotationRecordHandle {
        return withContext(cwbDispatcher) {
            val imageHandle = UUID.randomUUID()
            // decodeFile returns null for a file it cannot decode, and that value is passed to the
            // loader as is.
            val bitmap = BitmapFactory.decodeFile(imageFilePath)
            imageLoader?.put(imageHandle.toString(), bitmap)
            var inkBounds = RectD()
            var hasFirstRect = false
            for (inkHandle in inkAnnotations) {
                // Bounds are combined the same way as in applyShapeInkRecognition, applying only
                // each record's translation.
                val transform = inkHandle.transform as RSTTransform
                val rect = inkHandle.bounds
                rect.offset(transform.translationX, transform.translationY)
                if (!hasFirstRect) {
                    inkBounds = rect
                    hasFirstRect = true
                } else {
                    inkBounds.union(rect)
                }
            }
            if (isSolved) {
                inkBounds.right = inkBounds.left + inkBounds.width() * 1.4
            }
            val imageRecordHandle = annotationRecordUtil.createImageAnnotation(imageHandle, inkBounds.toSize())
            try {
                imageRecordHandle.zIndex = inkAnnotations.last().zIndex
                imageRecordHandle.translate(inkBounds.left, inkBounds.top)
            } catch (e: Exception){}

            for (inkHandle in inkAnnotations) {
                removeAnnotationRecord(inkHandle.id, pageId, true)
            }
            insertAnnotationRecord(imageRecordHandle, pageId)
            imageRecordHandle
        }
    }

    /**
     * Same replacement as the math case, but the image box is the combined ink bounds grown by 35
     * canvas units on every side, so a 100 by 50 box becomes 170 by 120.
     */
    suspend fun applyDiagramInkRecognition(imageFilePath: String, inkAnnotations: List<AnnotationRecordHandle>, pageId: UUID): AnnotationRecordHandle
    {
        return withContext(cwbDispatcher) {
            val imageHandle = UUID.randomUUID()
            val bitmap = BitmapFactory.decodeFile(imageFilePath)
            imageLoader?.put(imageHandle.toString(), bitmap)
            var inkBounds = RectD()
            var hasFirstRect = false
            for (inkhandle in inkAnnotations) {
                val transform = inkhandle.transform as RSTTransform
                val rect = inkhandle.bounds
                rect.offset(transform.translationX, transform.translationY)
                if (!hasFirstRect) {
                    inkBounds = rect
                    hasFirstRect = true
                } else {
                    inkBounds.union(rect)
                }
            }
            inkBounds.inset(-35.0, -35.0)
            var imageRecordHandle = annotationRecordUtil.createImageAnnotation(imageHandle, inkBounds.toSize())
            try {
                imageRecordHandle.zIndex = inkAnnotations.last().zIndex
                imageRecordHandle.translate(inkBounds.left, inkBounds.top)
            } catch (e: Exception){}

            for (inkhandle in inkAnnotations) {
                removeAnnotationRecord(inkhandle.id, pageId, true)
            }
            insertAnnotationRecord(imageRecordHandle, pageId)
            imageRecordHandle
        }
    }

    /**
     * Recognition alternatives per created text annotation, keyed by id string. Entries are added
     * in applyTextInkRecognition and removed by the gesture handlers, by appending, and by the
     * modification check.
     */
    internal val textAnnotationsSuggestions: ConcurrentHashMap<String, List<String>> =
        ConcurrentHashMap<String, List<String>>()

    fun getTextAnnotationSuggestions(annotation: AnnotationRecordHandle): List<String> {
        // Looks up by the id stored as a property at creation, so records without that property
        // get an empty list.
        val annotationKey = annotation.property(ANNOTATION_ID_KEY) ?: return emptyList()
        return textAnnotationsSuggestions[annotationKey] ?: emptyList()
    }

    /**
     * Removes recognition suggestions if the text annotation was modified by user.
     */
    fun checkForTextModificationAndRemoveSuggestions(annotation: AnnotationRecordHandle) {
        val annotationId = annotation.id.toString()
        val suggestions = textAnnotationsSuggestions[annotationId] ?: return
        val annotationText = annotationRecordUtil.extractTextFromAnnotation(annotation)
        if (annotationText == null) {
            removeTextAnnotationSuggestions(annotationId)
            return
        }
        val suggestionExists = suggestions.any { it == annotationText }
        if (!suggestionExists) {
            removeTextAnnotationSuggestions(annotationId)
        }
    }

    /**
     * Returns the removed list, or null when nothing was stored for the id.
     */
    fun removeTextAnnotationSuggestions(annotationId: String): List<String>? {
        return textAnnotationsSuggestions.remove(annotationId)
    }

    /**
     * Reads the workspace's absolute zoom on the dispatcher and falls back to 1.0 when it cannot
     * be read.
     */
    suspend fun getZoom(): Double {
        return withContext(cwbDispatcher) {
            whiteboard?.workspace?.absoluteZoom?.get()?.toDouble() ?: 1.0
        }
    }

    /**
     * Clears the pen behaviour property from the given annotation.
     */
    suspend fun clearInkRecognitionProperty(
        annotationId: UUID, pageId: UUID
    ) {
        // Blocks until the gateway has cleared the property, then returns; a missing gateway does
        // nothing.
        withContext(cwbDispatcher) {
            val gateway = documentGateway ?: return@withContext
            gateway.clearAnnotationProperty(annotationId, pageId, ANNOTATION_PROPERTY_NAME, false).get()
        }
    }

    /**
     * Inserts the record as an undoable change, then fetches it back from the gateway by the id
     * read beforehand so the listener gets the gateway's own handle. If that fetch returns null,
     * the !! throws.
     */
    internal fun insertAnnotationRecord(annotation: AnnotationRecordHandle, pageId: UUID) {
        val gateway = documentGateway ?: return
        val handleId = annotation.id
        gateway.insertAnnotationRecord(annotation, pageId, true).get()
        val handle = gateway.getAnnotationRecord(pageId, handleId).get()
        listener?.onAnnotationAdded(pageId, handle!!)
    }

    /**
     * Waits for the removal to finish before notifying the listener.
     */
    internal fun removeAnnotationRecord(annotationId: UUID, pageId: UUID, isUndoAble: Boolean) {
        val gateway = documentGateway ?: return
        gateway.removeAnnotationRecord(annotationId, pageId, isUndoAble).get()
        listener?.onAnnotationRemoved(pageId, annotationId)
    }

    /**
     * Returns the bounding rectangle of one record as a RectD. An exception from the gateway is
     * logged and gives null, as does a missing list.
     */
    private fun getBoundingRect(pageId: UUID, annotationId: UUID): RectD? {
        val annotationList: IAnnotationList? =
            try {
                documentGateway?.getAnnotationList(pageId, arrayOf(annotationId))?.get()
            } catch (e: Exception) {
                Log.e(TAG, "Exception when getting the list of annotations", e)
                return null
            } ?: return null

        return annotationList?.boundingRect.let {
            RectD(
                it!!.left,
                it.top,
                it.right,
                it.bottom
            )
        }
    }

    /**
     * ANNOTATION_ID_KEY names the property that ties a text record to its suggestions;
     * ANNOTATION_PROPERTY_NAME is the property that clearInkRecognitionProperty clears.
     */
    companion object {
        private const val TAG = "CWBInteractionHandler"
        private const val ANNOTATION_ID_KEY = "initialAnnotationId"
        private const val ANNOTATION_PROPERTY_NAME = "PenBehaviour"
    }

}
