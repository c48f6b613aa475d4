package com.norletor.bindings.magicmarker

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.magicmarker.enums.InkRecognitionType
import com.norletor.bindings.magicmarker.internal.InkInjector
import com.norletor.bindings.magicmarker.models.InkRecognitionData
import com.norletor.bindings.smartgraphictypes.RectD
import com.norletor.bindings.whiteboard.IWhiteboard
import kotlin.math.max
import kotlin.math.sqrt

/*
 * The recognition options come from the board's advanced settings, as the text delay does:
 * "handwriting_recognition_type" (TEXT, SHAPE, MATH, DIAGRAM, DRAWING or EMOJI) overrides what ink
 * is recognized as, "handwriting_solve_equations" lets math recognition solve, and
 * "handwriting_recognition_fail" makes every recognition fail, for trying the failure paths.
 */

private fun RecognitionEngine.recognitionTypeSetting(): InkRecognitionType? =
    runCatching { advancedSettings.getStringSetting("handwriting_recognition_type", "") }.getOrNull()
        ?.let { name -> InkRecognitionType.entries.firstOrNull { it.name.equals(name, true) } }

/** The recognition type in force: the overriding setting, or TEXT. */
internal fun RecognitionEngine.overrideRecognitionType(): InkRecognitionType = recognitionTypeSetting() ?: InkRecognitionType.TEXT

internal fun RecognitionEngine.isRecognitionOverrideSet(): Boolean = recognitionTypeSetting() != null

internal fun RecognitionEngine.shouldSolveEquations(): Boolean =
    runCatching { advancedSettings.getBooleanSetting("handwriting_solve_equations", false) }.getOrDefault(false)

internal fun RecognitionEngine.shouldHWRFail(): Boolean =
    runCatching { advancedSettings.getBooleanSetting("handwriting_recognition_fail", false) }.getOrDefault(false)

internal fun RecognitionEngine.inflateForIntersection(rect: RectD, zoom: Double): RectD = rect.inflateForIntersection(zoom)

/** The shortest distance between the rectangle and any of the others (0 where they touch); infinite when there are none. */
internal fun smallestDistance(rect: RectD, others: List<RectD?>): Double = others.filterNotNull().minOfOrNull { other ->
    val dx = max(0.0, max(other.left - rect.right, rect.left - other.right))
    val dy = max(0.0, max(other.top - rect.bottom, rect.top - other.bottom))
    sqrt(dx * dx + dy * dy)
} ?: Double.POSITIVE_INFINITY

/** Feeds the ink of the annotations to the recognizer and asks it what the ink is. */
internal fun RecognitionEngine.performInkRecognition(
    injector: InkInjector,
    inkAnnotations: List<AnnotationRecordHandle>,
    type: InkRecognitionType
): InkRecognitionData {
    val mapper = whiteboard?.workspace?.workspaceCoordinateMapper
    inkAnnotations.forEach { injector.addInkStrokes(RecognitionEngine.annotationRecordUtil.getInkPoints(it, mapper)) }
    return injector.getInkRecognitionData(type, context)
}

/** The whiteboard's annotations as recognition reads them. */
internal class WhiteboardAnnotations(private val whiteboard: IWhiteboard) {
    /** The records of the workspace's selection, read from the open page. */
    val selectedRecords: List<AnnotationRecordHandle>
        get() {
            val workspace = whiteboard.workspace
            val pageId = workspace.currentPageId.get()
            val gateway = whiteboard.document.getDocumentGateway(2)
            return workspace.selectedAnnotations.get().properties.mapNotNull { gateway.getAnnotationRecord(pageId, it.id()).get() }
        }
}

internal val IWhiteboard.annotations: WhiteboardAnnotations get() = WhiteboardAnnotations(this)
