/*
 * Turns a stream of ink events into recognition actions. RecognitionInkMapFlow feeds each upstream
 * value to emit. Clearing, removal and gesture events go straight through, while list-recognition
 * and ink-added events run the engine's recognizer and produce a convert action or null. Three Ref
 * holders are shared with the creator: the gesture modifier and its data, which are read and reset
 * around INSERT gestures, and the running concatenated text, which each text result replaces or
 * extends. Every call to emit sends exactly one value downstream, and the order of events decides
 * the holder state each one sees.
 */
package com.norletor.bindings.magicmarker

import android.util.Log

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.magicmarker.enums.InkGestureModifier
import com.norletor.bindings.magicmarker.enums.InkRecognitionType
import com.norletor.bindings.magicmarker.enums.RecognitionDataType
import com.norletor.bindings.magicmarker.enums.ShapeDataType
import com.norletor.bindings.magicmarker.models.InkPropertyData
import com.norletor.bindings.magicmarker.models.RecognizableAnnotationClear
import com.norletor.bindings.magicmarker.models.RecognizedInkAction
import com.norletor.bindings.magicmarker.models.RecognizedInkActionConvertInkToDiagram
import com.norletor.bindings.magicmarker.models.RecognizedInkActionConvertInkToMath
import com.norletor.bindings.magicmarker.models.RecognizedInkActionConvertInkToShape
import com.norletor.bindings.magicmarker.models.RecognizedInkActionConvertInkToText
import com.norletor.bindings.magicmarker.models.RecognizedInkActionGestureDelete
import com.norletor.bindings.magicmarker.models.RecognizedInkActionGestureInsertSpace
import com.norletor.bindings.magicmarker.models.RecognizedInkActionGestureInsertText
import com.norletor.bindings.magicmarker.models.RecognizedInkActionInkAdded
import com.norletor.bindings.magicmarker.models.RecognizedInkActionInkRemoved
import com.norletor.bindings.magicmarker.models.RecognizedInkActionRecognizeList
import com.norletor.bindings.magicmarker.models.thicknessToFontWeight

import java.util.UUID

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.FlowCollector

/**
 * The collector keeps no state of its own. All state lives in the Ref holders, so any code holding
 * the same refs sees what this collector writes and can change it.
 */
class RecognitionInkMapCollector(
    private val downstream: FlowCollector<Any?>,
    private val engine: RecognitionEngine,
    private val modifier: Ref.ObjectRef<InkGestureModifier>,
    private val modifierData: Ref.ObjectRef<RecognizedInkAction?>,
    private val concatenatedText: Ref.ObjectRef<String?>
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        when (value) {
            // Clearing and gesture actions are passed on unchanged
            is RecognizableAnnotationClear,
            is RecognizedInkActionInkRemoved,
            is RecognizedInkActionGestureDelete,
            is RecognizedInkActionGestureInsertSpace,
            is RecognizedInkActionGestureInsertText -> downstream.emit(value)

            else -> {
                // The frame is read before the event type is checked, and its truncated width and
                // height bound the recognizer's view.
                val frame = engine.hwrViewSize()
                val pageId: UUID
                // Starts empty so that the empty check further down also catches a list whose
                // records were all filtered out.
                var records = emptyList<AnnotationRecordHandle>()
                val appendToText: Boolean

                when (value) {
                    is RecognizedInkActionRecognizeList -> {
                        pageId = value.pageId
                        records = value.records
                        appendToText = value.appendToTextRecord
                        // Under an INSERT gesture, a one-record list ends the gesture: the
                        // modifier returns to NONE, its data is dropped, and that record is still
                        // recognized. With more records the gesture stays active and the record
                        // stored in modifierData is removed by id. For example, records A, B, C
                        // with B stored are recognized as A and C only.
                        if (modifier.element == InkGestureModifier.INSERT) {
                            if (records.size == 1) {
                                modifier.element = InkGestureModifier.NONE
                                modifierData.element = null
                            } else modifierData.element?.let { removeItem ->
                                records = records.filter { it.id != removeItem.record.id }
                            }
                        }
                    }

                    is RecognizedInkActionInkAdded -> {
                        // A newly added stroke always ends a pending INSERT gesture. This differs
                        // from the list case, which keeps the gesture for multi-record lists.
                        if (modifier.element == InkGestureModifier.INSERT) {
                            modifier.element = InkGestureModifier.NONE
                            modifierData.element = null
                        }
                        pageId = value.pageId
                        records = listOf(value.record)
                        appendToText = value.appendToTextRecord
                    }

                    else -> return downstream.emit(value)
                }

                // With nothing to recognize, the original event goes downstream unchanged instead
                // of null.
                if (records.isEmpty()) {
                    return@emit downstream.emit(value)
                }

                // Font weight and color come only from the first record but apply to the whole
                // batch. The font name and size are fixed.
                val handle = records.first()
                val inkThickness = RecognitionEngine.annotationRecordUtil.getInkThickness(handle)
                val annotationColor = RecognitionEngine.annotationRecordUtil.getAnnotationColor(handle)
                val inkProperties = InkPropertyData(
                    fontName = "Arial",
                    fontSize = 72.0,
                    fontWeight = inkThickness.thicknessToFontWeight(),
                    fontColor = annotationColor,
                    thickness = inkThickness
                )

                // The type is read once, so the branch below matches the type the recognizer was
                // actually run with.
                val recognizedItem = engine.currentRecognitionType()
                val recognitionStart = System.currentTimeMillis()
                val recognizedData = engine.performInkRecognition(
                    records,
                    frame.width().toInt(),
                    frame.height().toInt(),
                    inkProperties,
                    recognizedItem
                )
                // Elapsed time is logged only when recognition returned data. Any null along the
                // way makes the action null: no data, no text, no image path, no shape data, or an
                // unhandled type.
                val recognizedAction = recognizedData?.let {
                    Log.d(
                        "MMRecognitionEngine",
                        "Recognition took: ${System.currentTimeMillis() - recognitionStart} ms"
                    )
                    when (recognizedItem) {
                        // Emoji results take the same text path and become a text conversion
                        // action.
                        InkRecognitionType.EMOJI, InkRecognitionType.TEXT -> {
                            // With appendToText, the new text is added to the shared running text
                            // after a space, so "hello" followed by "world" gives "hello world".
                            // Otherwise the running text is replaced.
                            engine.getRecognizedTextData(recognizedData)?.let { textItem ->
                                if (appendToText)
                                    concatenatedText.element += " ${textItem.text}"
                                else
                                    concatenatedText.element = textItem.text

                                RecognizedInkActionConvertInkToText(
                                    pageId,
                                    records,
                                    inkProperties,
                                    textItem.text,
                                    textItem.suggestions,
                                    appendToText
                                )
                            }
                        }

                        // Math and diagram results arrive as an image file path, not as text.
                        InkRecognitionType.MATH ->
                            recognizedData.imageFilePath?.let {
                                RecognizedInkActionConvertInkToMath(pageId, records, it)
                            }

                        // The recognizer's data type carries over: SHAPETEXT stays SHAPETEXT, and
                        // any other data type is treated as XML.
                        InkRecognitionType.SHAPE ->
                            recognizedData.recognitionData?.let {
                                RecognizedInkActionConvertInkToShape(
                                    pageId,
                                    records,
                                    it,
                                    if (recognizedData.dataType == RecognitionDataType.SHAPETEXT)
                                        ShapeDataType.SHAPETEXT
                                    else
                                        ShapeDataType.XML,
                                    inkProperties
                                )
                            }

                        InkRecognitionType.DIAGRAM ->
                            recognizedData.imageFilePath?.let {
                                RecognizedInkActionConvertInkToDiagram(pageId, records, it)
                            }

                        else -> null
                    }
                }
                // A null action is still emitted, so downstream gets one value for every
                // recognized event.
                downstream.emit(recognizedAction)
            }
        }
    }
}
