package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

import com.norletor.iqplayer.util.math.SimplePoint

internal class LppLineAnnotation(
  data: LppAnnotationData,
  ancestors: List<LppAnnotation>
) : LppAnnotation(data, ancestors) {
  val start: SimplePoint
  val end: SimplePoint
  val line: LppLineStyle
  val join: String

  private val structure = data::structure.required()
  private val styles = data::styles.required()
  val pen: LppPen

  override val points: List<SimplePoint>

  init {
    start = structure::startPoint.required()
    end = structure::endPoint.required()
    // Always exactly two points, start then end, so this must follow both assignments.
    points = listOf(start, end)
    line = styles::line.required()
    // Reads from line, so line has to be assigned first. The join is optional; without one,
    // SvgLine's own default is used.
    join = line.lineJoin ?: "Miter"
    pen = styles::pen.required()
  }
}
