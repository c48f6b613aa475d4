package com.norletor.commonplayer.realtime.database

/**
 * Javascript-like equality comparisons.
 * This means we will test for structural equality, but ignore any type differences.
 * Eg: 2L == 2.0 will be true due to the weak type conversion between Longs & Doubles.
 * In strict equality, this would be false.
 *
 * The main difference over the built-in equality is that we always convert numbers to Doubles, and then test equality with them.
 * Map entries and list elements that only hold nulls count as absent.
 */
internal object RealtimeEquality {

    fun realtimeEquals(a: Any?, b: Any?): Boolean {

        // Numbers of any type compare as Doubles, so 2L equals 2.0; a null a falls through to
        // plain equality.
        return when (a) {
            is Number -> b is Number &&  a.toDouble() == b.toDouble()
            is List<*> -> b is List<*> && realtimeEqualsForLists(a, b)
            is Map<*, *> -> b is Map<*, *> && realtimeEqualsForMaps(a, b)
            else -> a == b
        }
    }


    private fun realtimeEqualsForMaps(a: Map<*, *>, b: Map<*, *>): Boolean {


        // A key held by only one map must map to a null-like value, so {"a":1,"b":null} equals
        // {"a":1}.
        val onlyInA = a.keys - b.keys
        val onlyInB = b.keys - a.keys
        val inBoth = a.keys intersect b.keys

        return onlyInA.all { isRealtimeNull(a[it]) } &&
                onlyInB.all { isRealtimeNull(b[it]) } &&
                inBoth.all { realtimeEquals(a[it], b[it]) }
    }

    private fun realtimeEqualsForLists(a: List<*>, b: List<*>): Boolean {
        // Sizes must match, so [1, null] and [1] differ.
        if (a.size != b.size) return false
        return a.indices.all { realtimeEquals(a[it], b[it]) }
    }

    /**
     * Empty lists and maps count as null, because all() is true on empty input.
     */
    private fun isRealtimeNull(value: Any?): Boolean {

        return when (value) {
            is List<*> -> value.all { isRealtimeNull(it) }
            is Map<*, *> -> value.all { isRealtimeNull(it.value) }
            else -> value == null
        }
    }
}
