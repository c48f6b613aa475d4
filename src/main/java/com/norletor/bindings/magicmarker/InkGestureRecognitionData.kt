/*
 * Suspending function that runs ink recognition on the given annotation records, sized to the
 * engine's handwriting view, and returns the recognized text suggestions or null.
 */
package com.norletor.bindings.magicmarker

import android.graphics.RectF
import com.norletor.bindings.cwbdocument.AnnotationRecordHandle

internal class InkGestureRecognitionData(
    private val engine: RecognitionEngine
) : suspend (
    List<AnnotationRecordHandle>
) -> List<String>? {

    override suspend fun invoke(
        records: List<AnnotationRecordHandle>
    ): List<String>? {
        val size: RectF = engine.hwrViewSize()
        // The float dimensions are truncated toward zero, so a 320.7 by 480.2 view passes 320 and
        // 480.
        val (width, height) = size
            .width().toInt() to size
            .height().toInt()

        // The remaining recognition parameters keep their defaults
        val result = engine
            .performInkRecognition(
                records,
                width,
                height
            )

        // A null recognition result skips text extraction, and the function returns null.
        return result?.let { engine.getRecognizedTextData(it) }?.suggestions
    }
}
