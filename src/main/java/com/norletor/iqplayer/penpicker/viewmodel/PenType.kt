/*
 * Kinds of pen a PenConfiguration can describe: a regular pen or a highlighter.
 */
package com.norletor.iqplayer.penpicker.viewmodel

enum class PenType {
    REGULAR_PEN, HIGHLIGHTER_PEN
}
