package com.norletor.iqplayer.notebook.adapter.internal.saving.document.svg

/**
 * Thrown when points are missing for an annotation.
 */
class SvgMissingPoints : SvgException("Missing points.")
