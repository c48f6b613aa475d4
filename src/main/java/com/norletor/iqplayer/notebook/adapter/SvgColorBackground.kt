/*
 * Wraps an Int color that SvgPageEditor.updateBackground saves for a page.
 */
package com.norletor.iqplayer.notebook.adapter

data class SvgColorBackground(
    val color: Int,
)
