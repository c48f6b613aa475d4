/*
 * Exception whose message names the SVG id of an annotation that could not be found.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.svg

internal class SvgAnnotationNotFound(svgId: String) : SvgException("Annotation $svgId not found.")
