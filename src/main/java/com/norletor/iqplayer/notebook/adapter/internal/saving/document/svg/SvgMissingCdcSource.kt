package com.norletor.iqplayer.notebook.adapter.internal.saving.document.svg

/**
 * Thrown when the source for a type and version is missing.
 *
 * @param type The type.
 * @param version The version.
 */
class SvgMissingCdcSource(type: String, version: String) : SvgException("Missing source for $type $version.")
