package com.norletor.bindings.cwbdocument

/** The highlighter pens; each draws in its own opaque colour, None is a plain pen. */
enum class HighlighterType(val value: Int, val opaqueColor: Int) {
    None(0, 0xFF000000.toInt()),
    Yellow(1, 0xFFFFFF00.toInt()),
    Green(2, 0xFF00FF00.toInt()),
    Pink(3, 0xFFFF69B4.toInt()),
    Cyan(4, 0xFF00FFFF.toInt()),
    Blue(5, 0xFF1E90FF.toInt()),
    Red(6, 0xFFFF0000.toInt());

    companion object {
        /** An unknown value is read as None. */
        @JvmStatic
        fun parseInt(value: Int): HighlighterType = entries.firstOrNull { it.value == value } ?: None
    }
}
