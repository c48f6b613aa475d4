/*
 * Renders a text annotation as SVG text on the page. Its XML content yields a box from the origin
 * to the edit width and height, which feeds the rotation. The combined scales give the flips and
 * the font size, and the text is then added or updated depending on whether an SVG id exists.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document

import com.norletor.iqplayer.notebook.adapter.SvgPageEditor
import com.norletor.iqplayer.notebook.adapter.SvgText
import com.norletor.iqplayer.util.io.parseXml
import com.norletor.iqplayer.util.math.SimplePoint
import org.w3c.dom.Element

internal class LppTextUpdate(context: LppUpdateContext) : LppUpdate(context) {
    /**
     * Both values are computed once, on first use; xmlContent reads through structure.
     */
    val structure by lazy { lppAnnotation::structure.force() }
    val xmlContent by lazy { structure::xmlContent.force() }

    override fun listPointsForRst(): List<SimplePoint> = Companion.listPointsForRst(xmlContent)

    override fun invoke() {
        val svgText = createSvgText(this, xmlContent)
        // With no SVG id the text goes through addText, otherwise through updateText.
        if (svgId == null) {
            addSvg(SvgPageEditor::addText, svgText)
        } else {
            updateSvg(SvgPageEditor::updateText, svgText)
        }
    }

    companion object {
        /**
         * Reads editwidth and editheight from the root element; a missing or non-numeric attribute
         * counts as 0.0, so editwidth="120" alone gives [(0,0),(120,0)].
         */
        fun listPointsForRst(xmlContent: String) = xmlContent.parseXml().documentElement.let { textElement ->
            fun Element.getDoubleAttributeOrZero(attributeName: String) = getAttributeNode(attributeName)?.value?.toDoubleOrNull() ?: 0.0
            listOf(
                SimplePoint(0.0, 0.0),
                SimplePoint(
                    textElement.getDoubleAttributeOrZero("editwidth"),
                    textElement.getDoubleAttributeOrZero("editheight")
                )
            )
        }

        // True when an odd number of updates in the chain report a flip.
        private fun LppUpdate.accumulateFlip(getFlip: (LppGeometry) -> Boolean?): Boolean =
            (parentsAndSelf.filter { getFlip(it.geometry) == true }.size % 2) == 1

        /**
         * combinedScaleX = -2 sets flipX and gives fontSize 2.0, since the size uses the absolute
         * X scale.
         */
        fun createSvgText(update: LppUpdate, xmlContent: String) = SvgText(
            rotation = update.calculateSvgRotation(listPointsForRst(xmlContent)),
            flipX = update.combinedScaleX < 0,
            flipY = update.combinedScaleY < 0,
            fontSize = update.combinedAbsScaleX * 1.0,
            xmlContent = xmlContent
        )
    }
}
