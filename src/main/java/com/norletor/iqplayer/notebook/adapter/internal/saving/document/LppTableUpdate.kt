/*
 * Writes a table annotation's cells to the page as an SVG table. invoke first updates each cell's
 * nested annotation, with this update appended to the parent chain. It then maps every cell
 * rectangle through the inherited transform and scale factors into SvgTableCell values.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document

import com.norletor.iqplayer.notebook.adapter.SvgPageEditor
import com.norletor.iqplayer.notebook.adapter.SvgTable
import com.norletor.iqplayer.notebook.adapter.SvgTableCell
import com.norletor.iqplayer.util.math.SimplePoint

class LppTableUpdate(context: LppUpdateContext) : LppUpdate(context) {
    private val cells by lazy { force(lppAnnotation::cells) }

    override fun invoke() {
        cells.forEach { it.annotation?.let { createUpdate(it, context.parents + this).invoke() } }

        val svgCells = cells.map {
            val p = transform(SimplePoint(it.layout.rect.x, it.layout.rect.y))
            SvgTableCell(p.x,
                    p.y,
                    it.layout.rect.w * combinedAbsScaleX,
                    it.layout.rect.h * combinedAbsScaleY,
                    it.layout.shadeVisibility?.let { if (it == "Visible") true else if (it == "Collapsed") false else null },
                    it.annotation?.id?.let(::getSvgId))
        }
        updateSvg(SvgPageEditor::updateTable, SvgTable(svgCells))
    }

    /**
     * Gives two corners for each untransformed cell rectangle; x 1, y 2, w 3, h 4 yields (1, 2)
     * and (4, 6).
     */
    override fun listPointsForRst(): List<SimplePoint> = cells.flatMap {
        listOf(SimplePoint(it.layout.rect.x, it.layout.rect.y),
                SimplePoint(it.layout.rect.x + it.layout.rect.w,
                        it.layout.rect.y + it.layout.rect.h))
    }
}
