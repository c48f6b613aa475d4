/*
 * Rescales a page snapshot to a new canvas. Foreground records and style annotations go through
 * the annotation scaler together in one call, keyed by id. Each original annotation is then
 * swapped for the scaled entry with its id, and the new canvas is stored.
 */
package com.norletor.iqplayer.navigation.adapter

import com.norletor.iqplayer.cwb.sharedadapter.AnnotationScaler
import com.norletor.iqplayer.lesson.domain.PageAnnotation
import com.norletor.iqplayer.lesson.domain.PageCanvas
import com.norletor.iqplayer.lesson.domain.PageSnapshot
import com.norletor.iqplayer.lesson.domain.PageStyle

class PageSnapshotScaler(private val annotationScaler: AnnotationScaler) {

    fun resizeSnapshot(snapshot: PageSnapshot, newCanvas: PageCanvas): PageSnapshot {
        // Foreground and style annotations are scaled together, then matched back by id
        val scaledAnnotations =
            annotationScaler.scaleContent(
                newCanvas.bounds,
                snapshot.foreground.map { it.record } + snapshot.style.annotations
            ).associateBy { it.id }

        // Both lists keep their original order because they are rebuilt from the snapshot, not the
        // scaler output. getValue throws if an id is missing from the scaler's result. With
        // duplicate ids, associateBy keeps the last scaled entry.
        return snapshot.copy(
            style = snapshot.style.copy(annotations = snapshot.style.annotations.map { scaledAnnotations.getValue(it.id) }),
            foreground = snapshot.foreground.map { it.copy(record = scaledAnnotations.getValue(it.id)) },
            canvas = newCanvas
        )
    }
}
