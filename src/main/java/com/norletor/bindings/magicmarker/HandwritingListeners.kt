package com.norletor.bindings.magicmarker

import android.graphics.Bitmap
import java.util.UUID

/** Told of the annotations that handwriting recognition adds to and removes from a page. */
interface HandwritingAnnotationListener {
    fun onAnnotationAdded(pageId: UUID, annotation: com.norletor.bindings.cwbdocument.AnnotationRecordHandle)
    fun onAnnotationRemoved(pageId: UUID, annotationId: UUID)
}

/** Told when the user edits recognized text with an ink gesture. */
interface InkTextEditGestureListener {
    fun onInkTextEditGesturePerformed(type: InkTextEditGestureType, annotationId: UUID)
}

/** Keeps the images that recognition makes (of math and diagrams), by their image id, for the whiteboard to load. */
interface ImageLoader {
    fun put(imageId: String, bitmap: Bitmap)
}
