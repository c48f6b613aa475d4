/*
 * Adds an SVG line element that carries the given line's cap, colour, width and optional end
 * markers at fixed coordinates, imports it into the context's document and passes it to the
 * element adder.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.notebook

import com.norletor.iqplayer.notebook.adapter.SvgLine
import com.norletor.iqplayer.notebook.adapter.SvgMarker
import com.norletor.iqplayer.util.io.parseXmlAndImportTo

internal class SvgLineAddition(
    private val context: SvgAdditionContext,
    private val line: SvgLine
) : () -> Unit {
    override fun invoke() {
        val elementToBeAdded = makePathSvg(context.svgId, line).parseXmlAndImportTo(context.document)

        context.elementAdder(elementToBeAdded)
    }

    private fun makePathSvg(svgId: String, line: SvgLine): String {
        // Start and end markers map to different ids for the same shape, so these two tables are
        // not interchangeable; a null marker leaves the attribute out.
        val markerStart = when (line.markerStart) {
            null -> null
            SvgMarker.Circle -> "url(#Circle11)"
            SvgMarker.Square -> "url(#Square6)"
            SvgMarker.Diamond -> "url(#Diamond6)"
            SvgMarker.Arrow -> "url(#ArrowStart3)"
        }
        val markerEnd = when (line.markerEnd) {
            null -> null
            SvgMarker.Circle -> "url(#Circle12)"
            SvgMarker.Square -> "url(#Square7)"
            SvgMarker.Diamond -> "url(#Diamond7)"
            SvgMarker.Arrow -> "url(#ArrowEnd59)"
        }

        // With markerEnd Arrow and markerStart null, only marker-end="url(#ArrowEnd59)" is
        // emitted; the stroke gets a "#" prefix before colorHex.
        return """<line x1="319.57" y1="136.84" x2="319.57" y2="466.28" stroke-linecap="${line.strokeLinecap}"${markerEnd?.let { """ marker-end="$it"""" }?: ""}${markerStart?.let { """ marker-start="$it"""" }?: ""} stroke="#${line.strokeColor.colorHex}" stroke-width="${line.strokeWidth}" fade-time="6" fade-enable="0" RotationPoint="(282.000000,274.000000)" transform="rotate(0.00,319.57,301.56)" xml:id="$svgId"/>"""
    }
}
