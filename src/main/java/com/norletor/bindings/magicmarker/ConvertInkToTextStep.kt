/*
 * Runs text recognition on a set of ink annotations and writes the result into the page. It sizes
 * recognition to the engine's handwriting view, with width and height truncated to Int. It applies
 * the recognized text and its suggestions through cwbInteraction only when the recognizer returns
 * data and that data yields text.
 */
package com.norletor.bindings.magicmarker

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.magicmarker.enums.InkRecognitionType
import com.norletor.bindings.magicmarker.models.InkPropertyData

import java.util.UUID

internal suspend fun RecognitionEngine.convertInkToTextStep(
    listAnnotations: List<AnnotationRecordHandle>,
    inkProperties: InkPropertyData,
    pageId: UUID
) {
    val recognizedData = hwrViewSize().let { frame ->
        performInkRecognition(
            listAnnotations,
            frame.width().toInt(),
            frame.height().toInt(),
            inkProperties,
            InkRecognitionType.TEXT
        )
    }
    // If there is no recognition result or no text can be extracted from it, the call returns
    // without changing the page.
    recognizedData?.also { data ->
        getRecognizedTextData(data)?.also {
            cwbInteraction.applyTextInkRecognition(
                it.text,
                it.suggestions,
                listAnnotations,
                pageId,
                inkProperties,
                null
            )
        }
    }
}
