/*
 * Immutable value holding a table cell's rectangle: position x, y and size w, h.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document

data class LppTableCellRect(val x: Double, val y: Double, val w: Double, val h: Double)
