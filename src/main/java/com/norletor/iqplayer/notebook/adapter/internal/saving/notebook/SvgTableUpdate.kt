/*
 * Brings a saved table element in line with an SvgTable annotation. Each svg cell element is
 * paired by position with a cell and gets its box and shading. Its content is then reconciled:
 * children whose xml:id matches the cell's annotation are updated through the writer, and other
 * children with an id are removed. If none matched, the annotation is created and appended.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.notebook

import com.norletor.iqplayer.notebook.adapter.SvgAnnotation
import com.norletor.iqplayer.notebook.adapter.SvgAnnotation.SvgTable
import com.norletor.iqplayer.notebook.adapter.SvgTableCell
import com.norletor.iqplayer.notebook.adapter.id
import com.norletor.iqplayer.util.io.childElements
import com.norletor.iqplayer.util.io.findElements
import com.norletor.iqplayer.util.io.importAndAppendChild
import org.w3c.dom.Element

internal fun updateSvgTable(annotation: SvgTable, table: Element, writer: SvgAnnotationWriter) {
    table.updateCommonProperties(annotation.common)

    val svgTableCells = table.findElements("svg")
    // zip stops at the shorter list, so surplus cells or surplus elements are left untouched.
    svgTableCells.zip(annotation.cells).forEach { (svgTableCell, cell) ->
        svgTableCell.updateCellAttributes(cell)
        svgTableCell.updateCellContents(cell, writer)
    }
}

private fun Element.updateCellAttributes(cell: SvgTableCell) {
    setAttribute("x", cell.x.prec2)
    setAttribute("y", cell.y.prec2)
    setAttribute("width", cell.width.prec2)
    setAttribute("height", cell.height.prec2)

    // A null shade leaves st_cellshow as it is; true writes 0 and false writes 2.
    cell.shade?.let { setAttribute("st_cellshow", if (it) "0" else "2") }
}

private fun Element.updateCellContents(cell: SvgTableCell, writer: SvgAnnotationWriter) {
    val nonStyleElements = childElements.filterNot { it.tagName == "st_cellset" }

    // or evaluates both sides, so every element is still visited after a match. For example,
    // children with ids 1 and 2 and an annotation with id 2 remove 1, update 2 and add nothing.
    val updatedExistingContent =
        nonStyleElements.fold(false) { acc, element ->
            acc or element.updateOrRemoveExistingContent(cell, writer)
        }

    val annotation = cell.annotation
    if (!updatedExistingContent && annotation != null) {
        addNewContent(annotation, writer)
    }
}

private fun Element.updateOrRemoveExistingContent(
    cell: SvgTableCell,
    writer: SvgAnnotationWriter,
): Boolean {
    val svgId = getSvgId() ?: return false
    // Without a cell annotation nothing is removed, and elements lacking xml:id are always kept.
    val annotation = cell.annotation ?: return false

    val sameContent = svgId == annotation.id
    if (sameContent) {
        writer.update(annotation, this)
    } else {
        parentNode.removeChild(this)
    }

    return sameContent
}

private fun Element.addNewContent(annotation: SvgAnnotation, writer: SvgAnnotationWriter) {
    writer.create(annotation).importAndAppendChild(this)
}

private fun Element.getSvgId(): String? = getAttributeNode("xml:id")?.value
