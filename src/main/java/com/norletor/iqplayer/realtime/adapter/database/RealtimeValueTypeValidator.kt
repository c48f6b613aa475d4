/*
 * Checks that a value uses only the realtime value types, recursing into nested lists and maps.
 * The throwing wrapper raises IllegalArgumentException when that check fails.
 */
package com.norletor.iqplayer.realtime.adapter.database

fun throwIfInvalidRealtimeValueType(value: Any?) {
    if (!isValidRealtimeValueType(value)) {
        throw IllegalArgumentException(
            "Invalid realtime value type. Type must be one of Boolean, Double, Long, String, List<Any>, Map<String, Any>. Lists and maps must be composed of these types but may contain lists or maps.",
        )
    }
}

fun isValidRealtimeValueType(value: Any?): Boolean {
    return when (value) {
        // Numbers must be Long or Double, so 1L passes but an Int 1 or a Float returns false.
        null, is Boolean, is Double, is Long,
        is String,
            -> true

        is List<*> -> value.isValid()
        is Map<*, *> -> value.isValid()
        else -> false
    }
}

private fun List<*>.isValid(): Boolean {
    return if (isEmpty()) {
        true
    } else {
        forEach { element ->
            if (!isValidRealtimeValueType(element)) {
                // This return leaves isValid from inside the inline forEach at the first invalid
                // element.
                return false
            }
        }
        true
    }
}

private fun Map<*, *>.isValid(): Boolean {
    return if (isEmpty()) {
        true
    } else {
        forEach { (k, v) ->
            if (k !is String) {
                return false
            }
            if (!isValidRealtimeValueType(v)) {
                return false
            }
        }
        true
    }
}
