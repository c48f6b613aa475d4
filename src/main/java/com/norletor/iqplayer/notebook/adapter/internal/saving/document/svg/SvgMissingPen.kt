package com.norletor.iqplayer.notebook.adapter.internal.saving.document.svg

/**
 * Thrown when a stroke annotation doesn't have a pen.
 */
class SvgMissingPen : SvgException("Stroke missing pen")
