/*
 * Tracks handwritten ink strokes per record and decides, for each newly added stroke, whether it
 * continues the previous word or starts a new one, then forwards a possibly rewritten annotation
 * downstream. The tracking list lives in a shared Ref cell, so every collector built over the same
 * cell reads and changes one list; a clear event drops it and the next event recreates it. The
 * word-continuation decision uses the last processed word rectangle, distances to the most recent
 * strokes and thresholds scaled by the current zoom.
 */
package com.norletor.bindings.magicmarker

import com.norletor.bindings.magicmarker.models.RecognizableAnnotation
import com.norletor.bindings.magicmarker.models.RecognizableAnnotationAdded
import com.norletor.bindings.magicmarker.models.RecognizableAnnotationClear
import com.norletor.bindings.magicmarker.models.RecognizableAnnotationRemoved
import com.norletor.bindings.magicmarker.models.RecognizableAnnotationUpdated
import com.norletor.bindings.magicmarker.models.RecognizedInkActionInkAdded
import com.norletor.bindings.smartgraphictypes.RectD

import kotlin.jvm.internal.Ref
import kotlin.math.pow
import kotlin.math.sqrt

import kotlinx.coroutines.flow.FlowCollector

// Collector that tracks recognizable ink annotations in an ink map and maps each annotation to the one passed downstream
class RecognitionEngineInkMapCollector(
    private val downstream: FlowCollector<RecognizableAnnotation?>,
    private val engine: RecognitionEngine,
    private val inkToTextAnnotations: Ref.ObjectRef<ArrayList<RecognizedInkActionInkAdded>?>,
    private val lastProcessedWordRect: Ref.ObjectRef<RectD?>
) : FlowCollector<RecognizableAnnotation> {
    /**
     * Each branch yields a value or null from the let lambda; the return@let jumps only leave that
     * lambda, so downstream.emit runs for every input, including the null results.
     */
    override suspend fun emit(value: RecognizableAnnotation) {
        value.let { annotation ->
            if (engine.hwr == null) return@let null
            if (annotation is RecognizableAnnotationClear) {
                // The list is dropped rather than emptied; the next non-clear event builds a new
                // one.
                inkToTextAnnotations.element = null
                return@let annotation
            }
            if (inkToTextAnnotations.element == null) {
                inkToTextAnnotations.element = ArrayList()
            }
            val inkToText = inkToTextAnnotations.element!!
            when (annotation) {
                is RecognizableAnnotationRemoved -> {
                    // Every entry with this id is removed, and null is forwarded, so removals are
                    // not passed on.
                    inkToText.removeIf { ink -> ink.record.id == annotation.annotationId }
                    return@let null
                }
                is RecognizableAnnotationUpdated -> {
                    val bounds = RecognitionEngine.annotationRecordUtil.getInkBounds(
                        annotation.record,
                        engine.whiteboard?.workspace?.workspaceCoordinateMapper
                    )

                    // An update for untracked ink leaves the list unchanged but is still
                    // forwarded.
                    var index: Int = inkToText.indexOfFirst { ink -> ink.record.id == annotation.record.id }
                    if (index >= 0) {
                        // Only the bounds change; the stored zoom and append decision from when
                        // the ink was added are kept.
                        inkToText[index] = RecognizedInkActionInkAdded(
                            annotation.pageId,
                            annotation.record,
                            bounds,
                            inkToText[index].zoom,
                            inkToText[index].appendToTextRecord
                        )
                    }
                    return@let annotation
                }
                is RecognizableAnnotationAdded -> {
                    val bounds = RecognitionEngine.annotationRecordUtil.getInkBounds(
                        annotation.record,
                        engine.whiteboard?.workspace?.workspaceCoordinateMapper
                    )

                    // This entry has zoom 1.0 and no append, and the removeIf below drops it again
                    // together with any earlier entry for the same id.
                    val added = RecognizedInkActionInkAdded(annotation.pageId, annotation.record, bounds, 1.0, false)
                    inkToText.add(added)
                    // This zoom scales both distance thresholds below and is stored in the final
                    // entry.
                    val zoom = engine.cwbInteraction.getZoom()
                    var shouldAppend = false
                    if (inkToText.removeIf { ink -> ink.record.id == annotation.record.id }) {
                        // ink that starts a new word is passed on as a new annotation without appending
                        var emitted: RecognizableAnnotation = annotation
                        // With no other ink tracked, the stroke joins the previous word only if
                        // its inflated bounds intersect lastProcessedWordRect; a null rectangle
                        // means no append.
                        if (inkToText.isEmpty()) {
                            lastProcessedWordRect.element?.let {
                                if (engine.inflateForIntersection(bounds, zoom).intersect(
                                        it
                                    )
                                ) shouldAppend =true
                            }
                        } else if (inkToText.size >= 2) {
                            val comboBounds = RectD(bounds)
                            var otherInkBounds: MutableList<RectD?> = ArrayList<RectD?>()
                            // Entries are appended at the end, so walking reversed visits the
                            // newest first; at most two other strokes are gathered.
                            for (i in inkToText.reversed()) {
                                if (i.record.id == annotation.record.id) continue
                                otherInkBounds.add(i.bounds)
                                comboBounds.union(i.bounds)
                                if (otherInkBounds.size == 2) {
                                    break
                                }
                            }

                            val distance = smallestDistance(bounds, otherInkBounds)

                            // half the diagonal of the combined bounds, scaled by 0.8, but at least 50 / zoom
                            var minDistanceInWordBoundsToCreateNewWord: Double = sqrt(
                                (comboBounds.width() / 2).pow(2.0) + (comboBounds.height() / 2).pow(
                                    2.0
                                )
                            ) * 0.8
                            // Example: combined bounds 60 wide and 80 high give half-diagonal 50
                            // and threshold 40; at zoom 1 the 50 floor raises it to 50.
                            if (minDistanceInWordBoundsToCreateNewWord < 50.0 / zoom) {
                                minDistanceInWordBoundsToCreateNewWord =
                                    50.0 / zoom
                            }
                            // A distance exactly at the threshold still counts as continuing the
                            // word.
                            shouldAppend = distance <= minDistanceInWordBoundsToCreateNewWord
                            if (!shouldAppend) {
                                emitted = RecognizableAnnotationAdded(annotation.pageId, annotation.record, false)
                            }
                        } else if (inkToText.size > 0) {
                            // With one other stroke a fixed 200 / zoom limit applies, e.g. 100 at
                            // zoom 2.
                            shouldAppend = (smallestDistance(bounds, kotlin.collections.listOf(inkToText.last().bounds)) <= (200.0 / zoom))
                            if (!shouldAppend) {
                                emitted = RecognizableAnnotationAdded(annotation.pageId, annotation.record, false)
                            }
                        } else {
                            shouldAppend = true
                        }

                        // The entry is re-added at the end with the real zoom and decision, which
                        // keeps the newest-last order the reversed walk relies on.
                        inkToText.add(RecognizedInkActionInkAdded(annotation.pageId, annotation.record, bounds, zoom, shouldAppend))
                        emitted
                    } else {
                        null
                    }
                }
                else -> annotation
            }
        }.let { mapped -> downstream.emit(mapped) }
    }
}
