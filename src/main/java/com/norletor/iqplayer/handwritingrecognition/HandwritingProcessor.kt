package com.norletor.iqplayer.handwritingrecognition

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.cwbdocument.PageRecordHandle
import com.norletor.bindings.magicmarker.RecognitionEngine
import com.norletor.bindings.whiteboard.document.IAnnotationChangeHint
import com.norletor.bindings.whiteboard.document.IDocumentChangedListener
import com.norletor.bindings.whiteboard.document.IPageMetadataChangeHint
import java.util.UUID

class HandwritingProcessor(
    private val handwritingEngine: RecognitionEngine,
    private val documentChangedListener: IDocumentChangedListener
) : IDocumentChangedListener {
    /*
    Implementation of IDocumentChangedListener that forwards on the notifications after passing some data to the
    handwriting engine.
     */
    override fun onDocumentChanged(updateSourceId: UUID, pageId: UUID, annotationId: UUID, changeHint: IAnnotationChangeHint, recordHandle: AnnotationRecordHandle?) {
        // Removal is checked first, so it reaches the engine without a record. Added or modified
        // hints are skipped when recordHandle is null.
        when {
            changeHint.isRemoved -> handwritingEngine.onAnnotationRemoved(pageId, annotationId)
            recordHandle != null -> {
                // The engine gets a clone, and the original handle goes on unchanged to the
                // wrapped listener.
                val record = recordHandle.clone()
                when {
                    // A hint that is both added and modified only triggers onAnnotationAdded.
                    changeHint.isAdded -> handwritingEngine.onAnnotationAdded(pageId, record)
                    changeHint.isModified -> handwritingEngine.onAnnotationUpdated(pageId, record)
                }
            }
        }

        // Every hint is forwarded after the engine update, including those the engine ignored.
        documentChangedListener.onDocumentChanged(updateSourceId, pageId, annotationId, changeHint, recordHandle)
    }

    /**
     * Page metadata changes go only to the wrapped listener, never to the engine.
     */
    override fun onDocumentChanged(updateSourceId: UUID, pageId: UUID, changeHint: IPageMetadataChangeHint, recordHandle: PageRecordHandle) {
        documentChangedListener.onDocumentChanged(updateSourceId, pageId, changeHint, recordHandle)
    }

    /*
    An API through which callers can ask for text suggestions for an annotation.
     */
    fun getTextAnnotationSuggestions(annotation: AnnotationRecordHandle): List<String> = handwritingEngine.getTextAnnotationSuggestions(annotation)

    /*
    The following methods can be used to ask if a certain strokeset can be converted into text, and if so,
    a second function to change the strokes into text.
     */
    fun canConvertInk(annotation: AnnotationRecordHandle): Boolean = handwritingEngine.canConvertInk(annotation)
    fun convertInkToText(pageId: UUID, annotation: AnnotationRecordHandle) = handwritingEngine.convertInkToText(pageId, annotation)
}
