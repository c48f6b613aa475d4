/*
 * Wraps an ordered cell list; equality compares every cell in order.
 */
package com.norletor.iqplayer.notebook.adapter

data class SvgTable(
    val cells: List<SvgTableCell>
)
