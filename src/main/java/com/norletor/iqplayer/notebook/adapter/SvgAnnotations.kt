package com.norletor.iqplayer.notebook.adapter

// ---------------------------------------------------------------------------
// Top-level constant and extension properties
// ---------------------------------------------------------------------------

/**
 * Default multiplier for point-relative thickness values.
 */
const val DEFAULT_POINTS_RELATIVE_THICKNESS_ADJUSTMENT_MULTIPLIER: Int = 1000

/**
 * Returns the stable [String] identifier for any [SvgAnnotation] variant.
 *
 * Identifiers are SVG annotation id strings.
 */
val SvgAnnotation.id: String
    get() = when (this) {
        is SvgAnnotation.SvgStroke       -> this.common.id
        is SvgAnnotation.SvgGroup        -> this.common.id
        is SvgAnnotation.SvgImage        -> this.common.id
        is SvgAnnotation.SvgArc          -> this.common.id
        is SvgAnnotation.SvgCurveLine    -> this.common.id
        is SvgAnnotation.SvgEllipse      -> this.common.id
        is SvgAnnotation.SvgLine         -> this.common.id
        is SvgAnnotation.SvgPath         -> this.common.id
        is SvgAnnotation.SvgTable        -> this.common.id
        is SvgAnnotation.SvgText         -> this.common.id
        is SvgAnnotation.SvgTextInEllipse -> this.ellipse.common.id
        is SvgAnnotation.SvgTextInPath   -> this.path.common.id
        is SvgAnnotation.SvgAddOn        -> this.common.id
        is SvgAnnotation.SvgLabActivity  -> this.common.id
        is SvgAnnotation.SvgVideo        -> this.common.id
        is SvgAnnotation.SvgProtractor   -> this.common.id
        is SvgAnnotation.SvgRuler        -> this.common.id
        is SvgAnnotation.SvgGeodreieck   -> this.common.id
    }
