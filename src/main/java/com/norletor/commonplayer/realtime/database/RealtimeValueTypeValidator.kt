/*
 * Recursively checks that a value is null, Boolean, Double, Long, String, or a list or map nesting
 * these; throwIfInvalidRealtimeValueType wraps the check in require, so a failure throws
 * IllegalArgumentException.
 */
package com.norletor.commonplayer.realtime.database

internal fun throwIfInvalidRealtimeValueType(value: Any?) {
    require(isValidRealtimeValueType(value)) {
        "Invalid realtime value type. Type must be one of Boolean, Double, Long, String, List<Any>, Map<String, Any>. " +
                "Lists and maps must be composed of these types but may contain lists or maps." }
}

internal fun isValidRealtimeValueType(value: Any?): Boolean {
    // Int and Float fall to else and fail, so 5 is rejected while 5L passes.
    return when(value) {
        null -> true
        is Boolean -> true
        is Double -> true
        is Long -> true
        is String -> true
        is List<*> -> isValidList(value)
        is Map<*, *> -> isValidMap(value)
        else -> false
    }
}

private fun isValidList(list: List<*>): Boolean {
    for (el in list) {
        if (!isValidRealtimeValueType(el)) return false
    }
    return true
}

private fun isValidMap(map: Map<*, *>): Boolean {
    if (map.isEmpty()) {
        return true
    }
    // every key must be a String and every value a valid realtime value
    for (entry in map.entries) {
        // A null map value passes, because null is valid at every nesting level.
        if (entry.key !is String || !isValidRealtimeValueType(entry.value)) {
            return false
        }
    }
    return true
}
