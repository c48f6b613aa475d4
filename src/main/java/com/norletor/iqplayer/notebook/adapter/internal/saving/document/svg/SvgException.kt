/*
 * Sealed, unchecked base for SVG conversion failures, with an optional cause.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.svg

sealed class SvgException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)
