/*
 * Wraps table annotation data and exposes it in two forms: each cell's corners as a flat point
 * list, and each cell as a Cell record with bounds, optional nested annotation and shade. Both
 * lists are lazy, so data.cells is read through required only on first access.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

import com.norletor.iqplayer.util.math.SimplePoint
import com.norletor.iqplayer.util.math.SimpleRect

internal class LppTableAnnotation(data: LppAnnotationData, ancestors: List<LppAnnotation>) : LppAnnotation(data, ancestors) {

    // Top-left and bottom-right corner of every cell
    override val points: List<SimplePoint> by lazy {
        // Each cell adds two points, so n cells give 2n; e.g. x=10, y=20, w=30, h=5 gives (10,20)
        // and (40,25).
        required(data::cells).map { cell ->
            with(cell.layout.rect) {
                listOf(
                    SimplePoint(x, y),
                    SimplePoint(x + w, y + h)
                )
            }
        }
            .flatten()
    }

    data class Cell(
        val bounds: SimpleRect,
        val annotation: LppAnnotation? = null,
        val shade: String? = null
    )

    /**
     * Cells keep input order; the annotation is built only when the cell has one, otherwise it
     * stays null.
     */
    val cells: List<Cell> by lazy {
        required(data::cells).map {
            Cell(
                bounds = it.layout.rect.toSimpleRect(),
                annotation = it.annotation?.let { a -> createLppAnnotation(a, null, withAncestors) },
                shade = it.layout.shadeVisibility
            )
        }
    }
}
