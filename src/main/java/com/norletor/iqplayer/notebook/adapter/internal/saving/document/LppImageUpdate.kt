package com.norletor.iqplayer.notebook.adapter.internal.saving.document

private const val DEFAULT_RULER_LOGICAL_WIDTH = 768

/**
 * Measurement tool feature identifiers, matched as exact strings.
 */
private const val RULER = "com.norletor.feature.measurementtools.ruler"
private const val PROTRACTOR = "com.norletor.feature.measurementtools.protractor"
private const val GEODREIECK = "com.norletor.feature.measurementtools.geodreieck"

private const val RULER_PIXELS_PER_INCH = 87.0
private const val RULER_LOGICAL_WIDTH_REDUCTION = 15.0
