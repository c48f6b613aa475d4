/*
 * Turns a table annotation into an SVG table by converting each cell's position, size and shade.
 * When a cell holds an annotation, that annotation is converted recursively through
 * createSvgFactory with the same id and image-name providers, so nested content is built the same
 * way as top-level content.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.svg

import com.norletor.iqplayer.notebook.adapter.SvgAnnotation
import com.norletor.iqplayer.notebook.adapter.SvgTableCell
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppTableAnnotation
import com.norletor.iqplayer.util.math.SimplePoint
import com.norletor.iqplayer.util.math.height
import com.norletor.iqplayer.util.math.width
import java.util.UUID

/**
 * An [SvgFactoryBase] for creating [LppTableAnnotation].
 */
internal class SvgTableFactory(
    annotation: LppTableAnnotation,
    svgIdProvider: (annotation: LppAnnotation) -> String,
    private val imageNameProvider: (image: UUID) -> String?,
) : SvgFactoryBase<LppTableAnnotation>(annotation, svgIdProvider) {
    override val points: List<SimplePoint> = annotation.points

    override fun create(): SvgAnnotation {
        val common = createSvgCommonProperties()
        // Cells keep the order of annotation.cells, and only the top-left corner goes through
        // transform. For example, a cell of width 10 and height 4 with absScale (2, 0.5) becomes
        // 20 by 2.
        val cells = annotation.cells.map { cell ->
            val pos = transform(SimplePoint(cell.bounds.left, cell.bounds.top))
            // Shade Visible maps to true, Collapsed to false and any other value to null.
            SvgTableCell(
                x = pos.x,
                y = pos.y,
                width = cell.bounds.width * absScale.x,
                height = cell.bounds.height * absScale.y,
                shade = when (cell.shade) {
                    "Visible" -> true
                    "Collapsed" -> false
                    else -> null
                },
                annotation = cell.annotation?.let { createSvgFactory(it, svgIdProvider, imageNameProvider) }?.create()
            )
        }

        return SvgAnnotation.SvgTable(
            common = common,
            cells = cells
        )
    }
}
