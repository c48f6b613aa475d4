package com.norletor.iqplayer.realtime.adapter.database

object RealtimeEquality {
    fun realtimeEquals(a: Any?, b: Any?): Boolean {
        return when (a) {
            is Number -> b is Number && a.toDouble() == b.toDouble()
            is List<*> -> b is List<*> && realtimeEqualsForLists(a, b)
            is Map<*, *> -> b is Map<*, *> && realtimeEqualsForMaps(a, b)
            else -> a == b
        }
    }

    // Keys present on only one side are ignored as long as their values are null-like.
    private fun realtimeEqualsForMaps(a: Map<*, *>, b: Map<*, *>): Boolean {
        val onlyA = a.keys - b.keys
        val onlyB = b.keys - a.keys
        val intersect = a.keys intersect b.keys

        return onlyA.all { isRealtimeNull(a[it]) }
                && onlyB.all { isRealtimeNull(b[it]) }
                && intersect.all { realtimeEquals(a[it], b[it]) }
    }

    private fun realtimeEqualsForLists(a: List<*>, b: List<*>): Boolean {
        // Lengths must match, so trailing nulls still make lists differ, unlike absent map keys.
        if (a.size != b.size) {
            return false
        }
        return a.indices.all { realtimeEquals(a[it], b[it]) }
    }

    // Null, and lists or maps holding only null-like values, count as null.
    private fun isRealtimeNull(value: Any?): Boolean {
        // An empty list or map counts as null.
        return when (value) {
            is List<*> -> value.all { isRealtimeNull(it) }
            is Map<*, *> -> value.entries.all { isRealtimeNull(it.value) }
            else -> value == null
        }
    }
}
