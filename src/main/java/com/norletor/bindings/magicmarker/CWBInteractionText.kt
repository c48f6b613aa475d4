package com.norletor.bindings.magicmarker

import com.norletor.bindings.magicmarker.internal.CWBInteractionHandler

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.magicmarker.models.InkPropertyData
import com.norletor.bindings.magicmarker.models.RecognizedTextData
import java.util.UUID

/** Replaces the ink records with a text annotation of the recognized text, written with the ink's properties. */
internal suspend fun CWBInteractionHandler.replaceInkWithText(
    pageId: UUID,
    records: List<AnnotationRecordHandle>,
    textData: RecognizedTextData,
    inkProperties: InkPropertyData
) {
    applyTextInkRecognition(textData.text, textData.suggestions, records, pageId, inkProperties, null)
}
