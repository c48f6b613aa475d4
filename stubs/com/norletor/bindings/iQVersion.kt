// A stand-in for the board platform's hardware generation check, which can't be had here: the board
// generation is read from the system property "iq.version" (3 or 4); without it this is no iQ board.
package com.norletor.bindings

@Suppress("ClassName")
object iQVersion {
    private val version: Int get() = System.getProperty("iq.version")?.toIntOrNull() ?: 0

    @JvmStatic
    fun isiQ3(): Boolean = version == 3

    @JvmStatic
    fun isIQ4(): Boolean = version == 4
}
