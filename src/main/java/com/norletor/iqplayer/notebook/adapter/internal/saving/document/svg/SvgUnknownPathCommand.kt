package com.norletor.iqplayer.notebook.adapter.internal.saving.document.svg

/**
 * A path command letter that has no SVG form.
 */
class SvgUnknownPathCommand(letter: String) : SvgException("Unknown path command $letter")
