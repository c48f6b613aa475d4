// A stand-in for the handwriting recognition library's data types, which can't be had here: what the
// recognition flow passes from step to step.
package com.norletor.bindings.magicmarker.models

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.magicmarker.enums.InkGestureType
import com.norletor.bindings.magicmarker.enums.RecognitionDataType
import com.norletor.bindings.magicmarker.enums.ShapeDataType
import com.norletor.bindings.smartgraphictypes.RectD
import java.util.UUID

/** How recognized text is written: font, size, weight, colour, and the ink's thickness. */
data class InkPropertyData(
    val fontName: String = "Arial",
    val fontSize: Double = 72.0,
    val fontWeight: String = "normal",
    val fontColor: Int = 0xFF000000.toInt(),
    val thickness: Double = 2.0
) {
    val fontFamily: String get() = fontName
    val color: Int get() = fontColor
    val lineThickness: Double get() = thickness
}

/** Thick ink is written as bold text. */
fun Double.thicknessToFontWeight(): String = if (this >= 6.0) "bold" else "normal"

@JvmName("fontWeightOfThickness")
fun thicknessToFontWeight(thickness: Double): String = thickness.thicknessToFontWeight()

/** A recognizer's answer: an image it exported, its data, and the data's form. */
data class InkRecognitionData(
    val imageFilePath: String? = null,
    val recognitionData: String? = null,
    val dataType: RecognitionDataType = RecognitionDataType.NONE
)

data class RecognizedTextData(val text: String, val suggestions: List<String>)

/** A text annotation that recognized text went into. */
data class TextRecordId(val pageId: UUID, val recordId: UUID)

data class DoublePoint(var x: Double, var y: Double)

/** An ink gesture: its kind, where it points, the annotation it applies to, and the gesture's own annotation. */
class InkGestureRecognitionData(
    val type: InkGestureType,
    val hotspot: android.graphics.RectF,
    val targetAnnotation: UUID,
    val gestureAnnotation: UUID
)

/** What happens to the annotations of the document, as the recognizer hears of it. */
sealed class RecognizableAnnotation

object RecognizableAnnotationClear : RecognizableAnnotation()

object RecognizableAnnotationHWRPenInUse : RecognizableAnnotation()

class RecognizableAnnotationRemoved(val pageId: UUID, val annotationId: UUID) : RecognizableAnnotation()

class RecognizableAnnotationAdded(val pageId: UUID, val record: AnnotationRecordHandle, val shouldBeGrouped: Boolean) :
    RecognizableAnnotation()

class RecognizableAnnotationUpdated(val pageId: UUID, val record: AnnotationRecordHandle) : RecognizableAnnotation()

/** What the recognition flow decides to do with ink. */
abstract class RecognizedInkAction {
    abstract val record: AnnotationRecordHandle
}

class RecognizedInkActionInkAdded(
    val pageId: UUID,
    override val record: AnnotationRecordHandle,
    val bounds: RectD,
    val zoom: Double,
    val appendToTextRecord: Boolean
) : RecognizedInkAction()

class RecognizedInkActionGestureDelete(
    val pageId: UUID,
    override val record: AnnotationRecordHandle,
    val inkGestureRecognitionData: InkGestureRecognitionData
) : RecognizedInkAction()

class RecognizedInkActionGestureInsertSpace(
    val pageId: UUID,
    override val record: AnnotationRecordHandle,
    val inkGestureRecognitionData: InkGestureRecognitionData
) : RecognizedInkAction()

class RecognizedInkActionGestureInsertText(
    val pageId: UUID,
    override val record: AnnotationRecordHandle,
    val inkAnnotations: List<AnnotationRecordHandle>,
    val inkGestureRecognitionData: InkGestureRecognitionData,
    val recognizedText: String,
    val deleteLastTextRecord: TextRecordId?
) : RecognizedInkAction()

class RecognizedInkActionResume(val pageId: UUID, override val record: AnnotationRecordHandle) : RecognizedInkAction()

/** Ink strokes to recognize together. */
class RecognizedInkActionRecognizeList(val pageId: UUID, val records: List<AnnotationRecordHandle>, val appendToTextRecord: Boolean) :
    RecognizedInkAction() {
    override val record get() = records.first()
}

class RecognizedInkActionConvertInkToText(
    val pageId: UUID,
    val records: List<AnnotationRecordHandle>,
    val inkProperties: InkPropertyData,
    val text: String,
    val suggestions: List<String>,
    val appendToLastTextRecord: Boolean
) : RecognizedInkAction() {
    override val record get() = records.first()
}

class RecognizedInkActionConvertInkToMath(val pageId: UUID, val records: List<AnnotationRecordHandle>, val imageFilePath: String) :
    RecognizedInkAction() {
    override val record get() = records.first()
}

class RecognizedInkActionConvertInkToDiagram(val pageId: UUID, val records: List<AnnotationRecordHandle>, val imageFilePath: String) :
    RecognizedInkAction() {
    override val record get() = records.first()
}

class RecognizedInkActionConvertInkToShape(
    val pageId: UUID,
    val records: List<AnnotationRecordHandle>,
    val string: String,
    val type: ShapeDataType,
    val inkProperties: InkPropertyData
) : RecognizedInkAction() {
    override val record get() = records.first()
}

/** Recognition waits while ink is still being drawn... */
object RecognizedInkActionSuspend

/** ...and an ink stroke removed while waiting is dropped from what waits. */
object RecognizedInkActionInkRemoved
