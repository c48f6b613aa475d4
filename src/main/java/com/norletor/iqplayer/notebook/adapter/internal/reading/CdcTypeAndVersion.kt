/*
 * Key for extracted widget script sources: a widget host type paired with its version.
 */
package com.norletor.iqplayer.notebook.adapter.internal.reading

internal data class CdcTypeAndVersion(
    val type: String,
    val version: String,
)
