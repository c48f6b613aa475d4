package com.evvotro.cirkle

/**
 * A list whose indices wrap around at both ends: for 5 items, index 5 is item 0 and index -1 is
 * item 4.
 */
class CircularList<T>(private val list: List<T>) : List<T> by list {
    override fun get(index: Int): T = list[Math.floorMod(index, list.size)]
}
