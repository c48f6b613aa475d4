/*
 * Turns a layered-pen annotation into one SVG stroke, then adds it to the page or, when svgId is
 * set, updates the existing one. Each variant copies a shared lazy template of rotation,
 * transformed points and width, then sets its own type plus data or colors. A pattern layer wins
 * over a tiled pattern layer, which wins over exactly three solid layers; any other mix throws
 * LppException.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document

import com.norletor.iqplayer.notebook.adapter.SvgPageEditor
import com.norletor.iqplayer.notebook.adapter.SvgStroke
import com.norletor.iqplayer.notebook.adapter.SvgStrokeType

internal class LppLayeredPenUpdate(context: LppUpdateContext) : LppUpdate(context) {

	private val structure by lazy { force(lppAnnotation::structure) as LppStructure }
	private val styles by lazy { force(lppAnnotation::styles) as LppStyles }
	private val inkPoints by lazy { force(structure::inkPoints) as List<Double> }
	private val inkLayers by lazy { force(structure::inkLayers) as List<LppInkLayer> }

	private val scaler by lazy { styles.thicknessScaler ?: 1.0 }
	/**
	 * Uses the widest pen across all layers; a layer without a pen counts as 0, and an empty layer
	 * list gives 0.
	 */
	private val penWidth by lazy { inkLayers.map { it.pen?.width ?: 0.0 }.maxOrNull() ?: 0.0 }

	/**
	 * Example: pen width 2.0, scaler 1.5 and combinedAbsScaleX 0.5 give a stroke width of 1.5.
	 */
	private val strokeTemplate by lazy { SvgStroke(
		type = SvgStrokeType.REGULAR,
		rotation = svgRotation,
		points = toPoints(inkPoints).map { transformWithoutSvgRotation(it) }.map { toSvg(it) },
		width = penWidth * scaler * combinedAbsScaleX
	) }

	// Pattern layers take precedence over solid layers
	private val patternLayer = inkLayers.firstOrNull { it.type == "PatternLayer" }
	private val tiledPatternLayer = inkLayers.firstOrNull { it.type == "TiledPatternLayer" }

	// Exactly three solid color layers
	private val isThreeSolidLayers = inkLayers.all { it.type == "SolidLayer"} && inkLayers.size == 3

	override fun invoke() {

		val stroke = when {
			patternLayer != null -> createSvgStrokeFromPatternLayer(patternLayer)
			tiledPatternLayer != null -> createSvgStrokeFromTiledPatternLayer(tiledPatternLayer)
			isThreeSolidLayers -> createSvgStrokeFromThreeSolidLayers()
			else -> throw LppException("Unacceptable LayeredPenAnnotation data in $lppId")
		}

		// A null svgId means the stroke has no SVG counterpart yet, so it is added instead of
		// updated.
		if (svgId == null) {
			addSvg(SvgPageEditor::addStroke, stroke)
		} else {
			updateSvg(SvgPageEditor::updateStroke, stroke)
		}
	}

	override fun listPointsForRst() = toPoints(inkPoints)

	// Pattern layer: known pattern ids map to fixed stroke types, anything else keeps its data as a snowflake

	private fun createSvgStrokeFromPatternLayer(layer: LppInkLayer): SvgStroke {
		val patternData = force(layer::patternData) as LppPatternData
		val type = when (patternData.id) {
			"c674fc36-61f0-4d59-b5ce-5a1020d2a397" -> SvgStrokeType.SMILEY
			"47193f99-80dd-49b4-99f5-b822c88faed1" -> SvgStrokeType.FLOWER
			"69812075-37a4-4a4c-ae94-ea5c88a98d84" -> SvgStrokeType.STAR
			else -> SvgStrokeType.SNOWFLAKE
		}
		// Only the snowflake fallback carries the pattern's own data; the fixed types get an empty
		// string.
		return strokeTemplate.copy(
			type = type,
			data = if (type == SvgStrokeType.SNOWFLAKE) patternData.data else ""
		)
	}

	// Tiled pattern layer

	private fun createSvgStrokeFromTiledPatternLayer(layer: LppInkLayer): SvgStroke {
		val style = force(layer::tiledPatternData) as LppTiledPatternData
		return strokeTemplate.copy(
			type = SvgStrokeType.TILED,
			data = style.data
		)
	}

	// Solid-color layers

	private fun createSvgStrokeFromThreeSolidLayers(): SvgStroke {
		// Colors keep layer order, one per solid layer; any layer without a pen stroke color
		// aborts the whole stroke.
		return strokeTemplate.copy(type = SvgStrokeType.LAYERED, colors = inkLayers.map {
			it.pen?.stroke?.color ?: throw LppException("Missing $.structure.inkLayers[N].pen")
		})
	}

}
