/*
 * Routes each recognized ink action from a flow to the matching handler on the engine's
 * cwbInteraction, and for the three text-edit gestures also notifies the engine's optional gesture
 * listener. The three Ref.ObjectRef cells come from the caller, so the gesture modifier, the
 * pending gesture data and the last text record id persist across emits and stay visible outside
 * the collector. A pending INSERT modifier holding insert-text data turns the next text conversion
 * into an insert gesture instead of a plain conversion. Null values and unmatched types do
 * nothing.
 */
package com.norletor.bindings.magicmarker

import com.norletor.bindings.magicmarker.enums.InkGestureModifier
import com.norletor.bindings.magicmarker.models.RecognizedInkAction
import com.norletor.bindings.magicmarker.models.RecognizedInkActionConvertInkToDiagram
import com.norletor.bindings.magicmarker.models.RecognizedInkActionConvertInkToMath
import com.norletor.bindings.magicmarker.models.RecognizedInkActionConvertInkToShape
import com.norletor.bindings.magicmarker.models.RecognizedInkActionConvertInkToText
import com.norletor.bindings.magicmarker.models.RecognizedInkActionGestureDelete
import com.norletor.bindings.magicmarker.models.RecognizedInkActionGestureInsertSpace
import com.norletor.bindings.magicmarker.models.RecognizedInkActionGestureInsertText
import com.norletor.bindings.magicmarker.models.TextRecordId

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.FlowCollector

internal class InkActionCollector<T>(
    private val engine: RecognitionEngine,
    private val modifier: Ref.ObjectRef<InkGestureModifier>,
    private val modifierData: Ref.ObjectRef<RecognizedInkAction>,
    private val lastTextRecordId: Ref.ObjectRef<TextRecordId>
) : FlowCollector<RecognizedInkAction?> {
    /**
     * Dispatches on the runtime type of the action; a null value falls into the empty else branch.
     */
    override suspend fun emit(value: RecognizedInkAction?) {
        when (value) {
            is RecognizedInkActionGestureDelete -> {
                // The target annotation is read once and passed to the listener as the
                // transcription after the edit has been applied.
                val transcription = value.inkGestureRecognitionData.targetAnnotation
                engine.cwbInteraction.handleDeleteGesture(
                    value.inkGestureRecognitionData.hotspot,
                    value.inkGestureRecognitionData.targetAnnotation,
                    value.pageId,
                    value.record
                )
                // The listener is nullable, so when none is set the edit still happens and only
                // the notification is skipped.
                engine.gestureListener?.onInkTextEditGesturePerformed(
                    InkTextEditGestureType.DELETE_TEXT_GESTURE,
                    transcription
                )
            }

            is RecognizedInkActionGestureInsertSpace -> {
                val transcription = value.inkGestureRecognitionData.targetAnnotation
                engine.cwbInteraction.handleInsertSpaceGesture(
                    value.inkGestureRecognitionData.hotspot,
                    transcription,
                    value.pageId,
                    value.record
                )
                engine.gestureListener?.onInkTextEditGesturePerformed(
                    InkTextEditGestureType.INSERT_SPACE_GESTURE,
                    transcription
                )
            }

            is RecognizedInkActionGestureInsertText -> {
                val transcription = value.inkGestureRecognitionData.targetAnnotation
                // Unlike the conversion path below, this action already carries its own recognized
                // text and ink annotations.
                engine.cwbInteraction.handleInsertGesture(
                    value.inkAnnotations,
                    value.inkGestureRecognitionData.hotspot,
                    value.inkGestureRecognitionData.targetAnnotation,
                    value.pageId,
                    value.record,
                    value.recognizedText,
                    value.deleteLastTextRecord
                )
                engine.gestureListener?.onInkTextEditGesturePerformed(
                    InkTextEditGestureType.INSERT_TEXT_GESTURE,
                    transcription
                )
            }

            is RecognizedInkActionConvertInkToText -> {
                // Staying null means the recognized text is not attached to an earlier record.
                var targetRecordLocationTextId: TextRecordId? = null
                // A pending insert gesture consumes the recognized text instead of a plain conversion
                if (modifier.element == InkGestureModifier.INSERT) {
                    // The modifier is reset before the data is checked, so a pending INSERT is
                    // used up even when the data is null or another type; the text then falls
                    // through to a plain conversion.
                    modifier.element = InkGestureModifier.NONE
                    val modifierActionData = modifierData.element
                    if (modifierActionData != null) {
                        // Clearing the data ensures one stored gesture is consumed by at most one
                        // conversion.
                        modifierData.element = null
                        if (modifierActionData is RecognizedInkActionGestureInsertText) {
                            val transcription = modifierActionData.inkGestureRecognitionData.targetAnnotation

                            // Combines the conversion's records, page and text with the earlier
                            // gesture's hotspot, target annotation, record and
                            // deleteLastTextRecord flag.
                            engine.cwbInteraction.handleInsertGesture(
                                value.records,
                                modifierActionData.inkGestureRecognitionData.hotspot,
                                modifierActionData.inkGestureRecognitionData.targetAnnotation,
                                value.pageId,
                                modifierActionData.record,
                                value.text,
                                modifierActionData.deleteLastTextRecord
                            )
                            engine.gestureListener?.onInkTextEditGesturePerformed(
                                InkTextEditGestureType.INSERT_TEXT_GESTURE,
                                transcription
                            )
                            // Returning here skips the plain conversion, so lastTextRecordId keeps
                            // its previous value.
                            return
                        }
                    }
                }
                if (value.appendToLastTextRecord) {
                    targetRecordLocationTextId = lastTextRecordId.element
                }
                // The returned id is kept for later emits. For example, if a conversion returns id
                // A, a following conversion with appendToLastTextRecord set passes A as its
                // target.
                lastTextRecordId.element = engine.cwbInteraction.applyTextInkRecognition(
                    value.text,
                    value.suggestions,
                    value.records,
                    value.pageId,
                    value.inkProperties,
                    targetRecordLocationTextId
                )
            }

            is RecognizedInkActionConvertInkToShape -> {
                engine.cwbInteraction.applyShapeInkRecognition(
                    value.string,
                    value.type,
                    value.pageId,
                    value.inkProperties,
                    value.records
                )
            }

            is RecognizedInkActionConvertInkToMath -> {
                // shouldSolveEquations is read on every emit, so each math conversion uses the
                // setting in effect at that moment.
                engine.cwbInteraction.applyMathInkRecognition(
                    value.imageFilePath,
                    value.records,
                    engine.shouldSolveEquations(),
                    value.pageId,
                )
            }

            is RecognizedInkActionConvertInkToDiagram -> {
                // Diagrams go through an image file path and the source records, like math, but
                // with no solve option.
                engine.cwbInteraction.applyDiagramInkRecognition(
                    value.imageFilePath,
                    value.records,
                    value.pageId
                )
            }

            else -> {

            }
        }
    }
}
