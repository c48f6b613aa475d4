package com.norletor.iqplayer.notebook.adapter.internal.saving.document.svg

/**
 * A pen pattern type that has no SVG stroke type.
 */
class SvgUnknownPattern(type: String) : SvgException("Unknown pattern $type")
