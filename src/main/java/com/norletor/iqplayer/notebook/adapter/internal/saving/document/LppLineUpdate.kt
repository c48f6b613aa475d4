/*
 * Turns a line annotation into an SVG line on the page. Calling the update reads the start and end
 * points from the annotation's structure, the pen's width and color, and the line's join and end
 * caps, then passes both points through transform. It adds the SVG line when there is no SVG id
 * yet and updates it otherwise. Each value is lazy, so force runs only when writeLine first reads
 * it. The two endpoints are also the point list given for listPointsForRst.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document

import com.norletor.iqplayer.notebook.adapter.SvgLine
import com.norletor.iqplayer.notebook.adapter.SvgMarker
import com.norletor.iqplayer.notebook.adapter.SvgPageEditor
import com.norletor.iqplayer.util.math.SimplePoint

internal class LppLineUpdate(context: LppUpdateContext) : LppPathUpdateBase(context) {

	override operator fun invoke() {
		writeLine()
	}

	// -----------------------------------------------------------------------------------
	// Properties

	private val structure: LppStructure by lazy { force(lppAnnotation::structure) }
	private val startPoint by lazy { force(structure::startPoint) }
	private val endPoint by lazy { force(structure::endPoint) }

	private val strokeWidth by lazy { force(pen::width) }
	private val strokeColor by lazy { force(pen::stroke).color }

	// The notebook writes the join as its line cap; with no join, SvgLine's own default is used.
	private val strokeLineCap by lazy { line.lineJoin ?: "Miter" }

	// -----------------------------------------------------------------------------------
	// Overridden functions

	override fun listPointsForRst(): List<SimplePoint> = listOf(startPoint, endPoint)

	// -----------------------------------------------------------------------------------
	// Functions

	private fun writeLine() {
		val startDot = transform(startPoint)
		val endDot = transform(endPoint)

		val svg = SvgLine(
			startDot.x,
			startDot.y,
			endDot.x,
			endDot.y,
			strokeWidth,
			strokeColor,
			strokeLineCap,
			startCap = line.startCap?.toSvgMarker(),
			endCap = line.endCap?.toSvgMarker(),
		)

		// A null svgId means no SVG element exists yet, so a new line is added. Otherwise the
		// existing one is replaced in place.
		if (svgId == null) {
			addSvg(SvgPageEditor::addLine, svg)
		} else {
			updateSvg(SvgPageEditor::updateLine, svg)
		}
	}

}

/**
 * Both arrow types give the same Arrow marker. Which end gets it depends on whether it is passed
 * as startCap or endCap. Unknown types give no marker.
 */
private fun LppLineCap.toSvgMarker(): SvgMarker? = when (type) {
	"Square" -> SvgMarker.Square
	"ArrowEnd", "ArrowStart" -> SvgMarker.Arrow
	"Diamond" -> SvgMarker.Diamond
	"Circle" -> SvgMarker.Circle
	else -> null
}
