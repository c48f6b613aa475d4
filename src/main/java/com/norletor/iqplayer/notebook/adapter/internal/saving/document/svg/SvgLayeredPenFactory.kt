/*
 * Converts a layered pen annotation into a single SVG stroke. create() first builds a template
 * stroke from the points, the common properties, the rotation and the widest pen. It then chooses
 * one of three private builders from the ink layer types, and each builder copies the template
 * with its own stroke type and data. Layer sets that match none of the builders raise
 * SvgUnknownLayeredPen.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.svg

import com.norletor.iqplayer.notebook.adapter.SvgAnnotation
import com.norletor.iqplayer.notebook.adapter.SvgStrokeType
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppInkLayer
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppLayeredPenAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.required

internal class SvgLayeredPenFactory(
    annotation: LppLayeredPenAnnotation,
    svgIdProvider: (LppAnnotation) -> String
) : SvgFactoryBase<LppLayeredPenAnnotation>(annotation, svgIdProvider) {

    override val points = annotation.points

    override fun create(): SvgAnnotation {
        val inkLayers = annotation.inkLayers
        // Only the first layer of each pattern type is used when several are present.
        val patternLayer = inkLayers.firstOrNull { it.type == "PatternLayer" }
        val tiledPatternLayer = inkLayers.firstOrNull { it.type == "TiledPatternLayer" }
        // An empty layer list fails this check because its size is not 3, even though all() is
        // true for it.
        val areThreeSolidLayers = inkLayers.all { it.type == "SolidLayer" } && inkLayers.size == 3
        // A layer without a pen counts as width 0, and an empty layer list also gives 0. With a
        // widest pen of 4, a scaler of 1.5 and an absScale.x of 2, the stroke width is 12.
        val maxPenWidth = inkLayers.map { it.pen?.width ?: 0.0 }.maxOrNull() ?: 0.0

        // Template stroke for all types of draws
        val templateLine = SvgAnnotation.SvgStroke(
            common = createSvgCommonProperties(),
            rotation = createSvgRotation(),
            points = annotation.points.map { transform(it).toSvg() },
            strokeWidth = maxPenWidth * annotation.scaler * absScale.x,
            type = SvgStrokeType.REGULAR
        )

        // A pattern layer wins over a tiled pattern layer, which wins over three solid layers. The
        // REGULAR type of the template is replaced on every path that returns.
        return when {
            patternLayer != null -> createSvgStrokeFromPatternLayer(patternLayer, templateLine)
            tiledPatternLayer != null -> createSvgStrokeFromTiledPatternLayer(tiledPatternLayer, templateLine)
            areThreeSolidLayers -> createSvgStrokeFromThreeSolidLayers(templateLine)
            else -> throw SvgUnknownLayeredPen(inkLayers.map { it.type })
        }
    }

    private fun createSvgStrokeFromPatternLayer(
        inkLayer: LppInkLayer,
        template: SvgAnnotation.SvgStroke
    ): SvgAnnotation.SvgStroke {
        val pattern = required(inkLayer::patternData)
        // The three listed ids each map to their own type, and any other id falls back to
        // SNOWFLAKE.
        val type = when (pattern.id) {
            "c674fc36-61f0-4d59-b5ce-5a1020d2a397" -> SvgStrokeType.SMILEY
            "47193f99-80dd-49b4-99f5-b822c88faed1" -> SvgStrokeType.FLOWER
            "69812075-37a4-4a4c-ae94-ea5c88a98d84" -> SvgStrokeType.STAR
            else -> SvgStrokeType.SNOWFLAKE
        }
        // Pattern data is kept only for SNOWFLAKE. The other types get an empty string.
        return template.copy(
            type = type,
            data = if (type == SvgStrokeType.SNOWFLAKE) pattern.data else ""
        )
    }

    private fun createSvgStrokeFromTiledPatternLayer(
        inkLayer: LppInkLayer,
        template: SvgAnnotation.SvgStroke
    ): SvgAnnotation.SvgStroke {
        val tiledPattern = required(inkLayer::tiledPatternData)
        return template.copy(
            type = SvgStrokeType.TILED,
            data = tiledPattern.data
        )
    }

    private fun createSvgStrokeFromThreeSolidLayers(
        template: SvgAnnotation.SvgStroke
    ): SvgAnnotation.SvgStroke {
        // Colors follow the layer order. Unlike the width step, a layer with no pen throws
        // SvgMissingPen here.
        return template.copy(
            type = SvgStrokeType.LAYERED,
            colors = annotation.inkLayers.map {
                (it.pen?.stroke ?: throw SvgMissingPen()).color
            }
        )
    }

}
