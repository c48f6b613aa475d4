/*
 * Exception whose message carries the rejected pen width.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.svg

class SvgInvalidPenWidth(width: Double) : SvgException("Invalid pen width $width")
