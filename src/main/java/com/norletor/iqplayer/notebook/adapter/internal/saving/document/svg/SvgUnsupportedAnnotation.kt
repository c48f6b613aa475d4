package com.norletor.iqplayer.notebook.adapter.internal.saving.document.svg

/**
 * An annotation kind that cannot be added to a page as new SVG.
 */
class SvgUnsupportedAnnotation(name: String) : SvgException("Unsupported annotation $name")
