/*
 * Sealed, unchecked base type for errors raised while reading annotation data.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

sealed class LppException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)
