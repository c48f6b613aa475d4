package com.norletor.bindings.magicmarker

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.magicmarker.enums.InkRecognitionType
import com.norletor.bindings.magicmarker.models.RecognizableAnnotationAdded
import com.norletor.bindings.magicmarker.models.RecognizableAnnotationClear
import com.norletor.bindings.magicmarker.models.RecognizableAnnotationHWRPenInUse
import com.norletor.bindings.magicmarker.models.RecognizableAnnotationRemoved
import com.norletor.bindings.magicmarker.models.RecognizableAnnotationUpdated
import com.norletor.bindings.magicmarker.models.RecognizedInkAction
import com.norletor.bindings.magicmarker.models.RecognizedInkActionGestureDelete
import com.norletor.bindings.magicmarker.models.RecognizedInkActionGestureInsertSpace
import com.norletor.bindings.magicmarker.models.RecognizedInkActionGestureInsertText
import com.norletor.bindings.magicmarker.models.RecognizedInkActionInkAdded
import com.norletor.bindings.magicmarker.models.RecognizedInkActionInkRemoved
import com.norletor.bindings.magicmarker.models.RecognizedInkActionRecognizeList
import com.norletor.bindings.magicmarker.models.RecognizedInkActionResume
import com.norletor.bindings.magicmarker.models.RecognizedInkActionSuspend
import com.norletor.bindings.smartgraphictypes.RectD

import java.util.ArrayList
import java.util.UUID

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

/**
 * Handles one event of the recognition engine's ink-to-text flow: passes clears and gestures through,
 * batches cached ink into recognize lists and waits before the next event is taken.
 */
internal suspend fun RecognitionEngine.processInkToText(
    collector: FlowCollector<Any>,
    it: Any,
    inkToTextAnnotations: Ref.ObjectRef<ArrayList<RecognizedInkActionInkAdded>?>,
    lastProcessedWordRect: Ref.ObjectRef<RectD?>
) {
    // Suspend and pen-in-use events are dropped.
    if (it is RecognizedInkActionSuspend) return
    if (it is RecognizableAnnotationHWRPenInUse) return

    // Pass through annotation clears and text insertions.
    if (it is RecognizableAnnotationClear || it is RecognizedInkActionGestureInsertText)
    {
        // Returning leaves the cache untouched and skips both waits.
        collector.emit(it)
        return
    }

    // Forward delete and insert-space gestures.
    if (it is RecognizedInkAction && (it is RecognizedInkActionGestureDelete || it is RecognizedInkActionGestureInsertSpace)) collector.emit(it)

    // Grouped annotations skip batching and go straight to the wait and flush below.
    if (it is RecognizableAnnotationAdded && !it.shouldBeGrouped) {

        // The cache must be set before a non-grouped annotation arrives; a null cache throws here.
        val rectsToProcess = inkToTextAnnotations.element!!
        val recordsToProcess: MutableList<AnnotationRecordHandle> = mutableListOf()
        val remainingWritingStrokes: MutableList<RecognizedInkActionInkAdded> = mutableListOf()
        var wordRect = RectD()
        var addInkToLineBreakRect = false

        // The first cached entry and every following entry appended to the text record form one word,
        // whose bounds are accumulated. The added annotation itself and all other entries are kept back.
        for (addedInk in rectsToProcess) {

            // Ink of the annotation just added is never part of the word sent now.
            if (addedInk.record.id == it.record.id) {
                remainingWritingStrokes.add(addedInk)
            } else if (recordsToProcess.isEmpty()) {
                recordsToProcess.add(addedInk.record)
                addInkToLineBreakRect = addedInk.appendToTextRecord
                wordRect = addedInk.bounds
            } else if (addedInk.appendToTextRecord) {
                recordsToProcess.add(addedInk.record)
                wordRect.union(addedInk.bounds)
            } else {
                remainingWritingStrokes.add(addedInk)
            }
        }

        // Replace cache contents with cache items we couldn't handle yet.
        rectsToProcess.clear()

        // Send the records to recognition
        collector.emit(
            RecognizedInkActionRecognizeList(
                it.pageId,
                recordsToProcess,
                addInkToLineBreakRect
            )
        )

        // Returning here skips both waits and the final flush; the cache is already empty at this
        // point.
        if (remainingWritingStrokes.isEmpty()) return

        // Put the kept-back ink into the cache again. The first piece is appended to the text record only
        // if its inflated ink bounds touch the inflated bounds of the word just sent; the others always are.
        for (inkPiece in remainingWritingStrokes) {
            val intersects: Boolean
            // Only the first kept-back piece is tested against the word; once one entry is in the
            // cache, every later piece gets true.
            if (rectsToProcess.isEmpty())
            {
                val inkBoundsRect = RecognitionEngine.annotationRecordUtil.getInkBounds(
                    inkPiece.record,
                    whiteboard?.workspace?.workspaceCoordinateMapper
                )

                intersects = inflateForIntersection(inkBoundsRect, inkPiece.zoom)
                    .intersect(inflateForIntersection(wordRect, inkPiece.zoom))
            } else intersects = true

            rectsToProcess.add(RecognizedInkActionInkAdded(
                pageId = inkPiece.pageId,
                record = inkPiece.record,
                bounds = inkPiece.bounds,
                zoom = inkPiece.zoom,
                appendToTextRecord = intersects))
        }
    }

    // Wait briefly after ink events while not recognizing shapes, so that further ink arriving in quick
    // succession can be handled together.
    if ((it is RecognizedInkActionInkAdded ||
                it is RecognizableAnnotationUpdated ||
                it is RecognizableAnnotationAdded ||
                it is RecognizableAnnotationRemoved ||
                it is RecognizedInkActionInkRemoved ||
                it is RecognizedInkActionResume) &&
        currentRecognitionType() != InkRecognitionType.SHAPE
    )
        delay(hwrTextDelay)

    // Reset on every call that gets past the batching step.
    lastProcessedWordRect.element = null

    // Send everything still in the cache as one recognize list.
    lateinit var pageId: UUID
    var addLastInkRectToLineBreak = false
    val listOfRecordsToSendToRecording: MutableList<AnnotationRecordHandle> = mutableListOf()
    // Drains from the front to keep arrival order; the page id and line-break flag come from the
    // first entry only.
    while (!inkToTextAnnotations.element.isNullOrEmpty()) {
        val annotation = inkToTextAnnotations.element!!.removeAt(0)
        if (listOfRecordsToSendToRecording.isEmpty()) {
            addLastInkRectToLineBreak = annotation.appendToTextRecord
            pageId = annotation.pageId
        }
        listOfRecordsToSendToRecording.add(annotation.record)
    }
    // pageId is read only when at least one entry was drained, so the lateinit is always assigned
    // by then.
    if (listOfRecordsToSendToRecording.size != 0) collector.emit(
        RecognizedInkActionRecognizeList(
            pageId,
            listOfRecordsToSendToRecording,
            addLastInkRectToLineBreak
        )
    )

    // Fixed pause after each event that reaches here, including delete and insert-space gestures.
    delay(1000L)
}
