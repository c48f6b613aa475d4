/*
 * Reads ink layers and points from the annotation's structure, and a thickness scaler from its
 * styles.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

internal class LppLayeredPenAnnotation(
  data: LppAnnotationData,
  ancestors: List<LppAnnotation>
) : LppAnnotation(data, ancestors) {
  val inkLayers: List<LppInkLayer>

  private val structure = data::structure.required()
  private val styles = data::styles.required()

  /**
   * Runs after structure is set, since initializers and init blocks execute in declaration order.
   */
  init {
    inkLayers = structure::inkLayers.required()
  }

  val scaler = styles.thicknessScaler ?: 1.0

  override val points = structure::inkPoints.required().toSimplePoints()
}
