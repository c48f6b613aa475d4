/*
 * Holds a table cell's position, size, optional shade flag and optional annotation.
 */
package com.norletor.iqplayer.notebook.adapter

data class SvgTableCell(
    val x: Double,
    val y: Double,
    val width: Double,
    val height: Double,
    val shade: Boolean?,
    val annotation: SvgAnnotation?
)
