/*
 * Turns one incoming annotation event into actions on a flow, using Ref holders that carry state
 * from one call to the next. Removal, clear and pen-in-use events are forwarded directly. Added or
 * updated ink first emits a suspend action and has its recognition property cleared, and in text
 * mode it is checked for a gesture. Delete and insert-space gestures emit their action followed by
 * a resume. An insert-text gesture runs handwriting recognition over the collected ink-to-text
 * entries and then either emits the insert action or stores it in the modifier holders, while ink
 * that is not a gesture is forwarded unchanged.
 */
package com.norletor.bindings.magicmarker

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.magicmarker.enums.InkGestureModifier
import com.norletor.bindings.magicmarker.enums.InkGestureType
import com.norletor.bindings.magicmarker.enums.InkRecognitionType
import com.norletor.bindings.magicmarker.models.RecognizableAnnotation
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
import com.norletor.bindings.magicmarker.models.RecognizedInkActionResume
import com.norletor.bindings.magicmarker.models.RecognizedInkActionSuspend
import com.norletor.bindings.magicmarker.models.TextRecordId
import com.norletor.bindings.smartgraphictypes.RectD

import java.util.UUID

import kotlinx.coroutines.flow.FlowCollector

import kotlin.jvm.internal.Ref

/**
 * Each Ref holder is read and written in place, so state set here is seen by the next call that
 * receives the same holders.
 */
internal suspend fun RecognitionEngine.processInkFlow(
    flowCollector: FlowCollector<Any>,
    annotation: RecognizableAnnotation,
    inkToTextAnnotations: Ref.ObjectRef<ArrayList<RecognizedInkActionInkAdded>?>,
    modifier: Ref.ObjectRef<InkGestureModifier?>,
    lastTextRecordId: Ref.ObjectRef<TextRecordId?>,
    concatenatedText: Ref.ObjectRef<String>,
    lastProcessedWordRect: Ref.ObjectRef<RectD?>,
    modifierData: Ref.ObjectRef<RecognizedInkAction?>
) {
    // When the holder is null, a new empty list is used here and is not stored back, so removals
    // on it do not reach the holder.
    val inkToTextList = inkToTextAnnotations.element ?: arrayListOf()

    // Only added and updated annotations go on past this point; a clear also drops the collected
    // ink list, and any other annotation type returns without emitting anything.
    when (annotation) {
        is RecognizableAnnotationRemoved -> { flowCollector.emit(annotation); return }
        is RecognizableAnnotationClear -> { inkToTextAnnotations.element = null; flowCollector.emit(annotation); return }
        is RecognizableAnnotationHWRPenInUse -> { flowCollector.emit(annotation); return }
        is RecognizableAnnotationAdded, is RecognizableAnnotationUpdated -> {}
        else -> return
    }
    // Suspend is emitted for every added or updated annotation before any checks, but only the
    // delete and insert-space branches below emit a matching resume.
    flowCollector.emit(RecognizedInkActionSuspend)
    val pageId: UUID; val record: AnnotationRecordHandle
    if (annotation is RecognizableAnnotationAdded) { pageId = annotation.pageId; record = annotation.record }
    else { val updated = annotation as RecognizableAnnotationUpdated; pageId = updated.pageId; record = updated.record }
    cwbInteraction.clearInkRecognitionProperty(record.id, pageId)
    // Outside text recognition the annotation is passed on as is, with no gesture check.
    if (currentRecognitionType() != InkRecognitionType.TEXT) { flowCollector.emit(annotation); return }
    // A null result means the stroke is not a gesture, and control falls through to the forward at
    // the end.
    val inkGestureRecognitionData = cwbInteraction.performInkGestureRecognition(pageId, record, InkGestureRecognitionData(this))
    if (inkGestureRecognitionData != null) {
        when (inkGestureRecognitionData.type) {
            // Entries for the gesture stroke's own record are removed from the ink list before the
            // delete action and resume are emitted.
            InkGestureType.DELETE -> { inkToTextList.removeIf { it.record.id == record.id }; flowCollector.emit(RecognizedInkActionGestureDelete(pageId, record, inkGestureRecognitionData)); flowCollector.emit(RecognizedInkActionResume(pageId, record)); return }
            InkGestureType.INSERT_SPACE -> { inkToTextList.removeIf { it.record.id == record.id }; flowCollector.emit(RecognizedInkActionGestureInsertSpace(pageId, record, inkGestureRecognitionData)); flowCollector.emit(RecognizedInkActionResume(pageId, record)); return }
            InkGestureType.INSERT_TEXT -> {
                // While an insert is already pending, further strokes are forwarded rather than
                // recognized again.
                if (modifier.element == InkGestureModifier.INSERT) { flowCollector.emit(annotation); return }
                // The append flag comes from the first ink entry that is not the gesture itself
                val isAppending = inkToTextList.firstOrNull { it.record.id != inkGestureRecognitionData.gestureAnnotation }?.appendToTextRecord == true
                val inkRecords = inkToTextList.map { it.record }
                val viewSize = hwrViewSize()
                val adapted = inkRecords.flatten(inkGestureRecognitionData.gestureAnnotation)
                // View dimensions are truncated to whole numbers for the recognizer.
                val jobResult = performInkRecognition(adapted, viewSize.width().toInt(), viewSize.height().toInt())
                var action = ""
                var textRecordId: TextRecordId? = null
                if (jobResult != null) {
                    val text = getRecognizedTextData(jobResult)?.text
                    // When appending, the new text is joined to the previous text with one space,
                    // so "hello" and "world" give "hello world", and the last text record id is
                    // reused. In both cases the shared holders are reset. If recognition returns
                    // no result or no text, action stays empty and the holders are kept.
                    if (text != null) { if (isAppending) { textRecordId = lastTextRecordId.element; action = "${concatenatedText.element} $text" } else { action = text }; concatenatedText.element = ""; lastProcessedWordRect.element = null; lastTextRecordId.element = null; inkToTextAnnotations.element = null }
                }
                // When the gesture is the only collected entry, the insert action is stored in
                // modifierData, the modifier is set to INSERT and only the raw annotation is
                // emitted. inkRecords was captured before the reset above, so it still holds the
                // records.
                if (inkToTextList.size == 1 && inkToTextList.first().record.id == inkGestureRecognitionData.gestureAnnotation) {
                    modifier.element = InkGestureModifier.INSERT
                    modifierData.element = RecognizedInkActionGestureInsertText(pageId, record, inkRecords, inkGestureRecognitionData, action, textRecordId)
                    flowCollector.emit(annotation)
                    return
                }
                flowCollector.emit(RecognizedInkActionGestureInsertText(pageId, record, inkRecords, inkGestureRecognitionData, action, textRecordId))
                return
            }
            else -> return
        }
    }
    // This line is reached only when no gesture was recognized; gesture types not handled above
    // return earlier without emitting anything after the suspend.
    flowCollector.emit(annotation)
}
