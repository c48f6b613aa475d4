/*
 * Converts kotlinx.serialization JSON trees to plain Kotlin values and back, recursing through
 * objects and arrays. Objects become insertion-ordered LinkedHashMaps and arrays become
 * ArrayLists. The reverse direction accepts only null, Boolean, Number, String, Map and List. A
 * round trip loses detail: every non-string number comes back as a Double, so 5 returns as 5.0,
 * and map keys come back as strings.
 */
package com.norletor.iqplayer.util.kotlin

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.double

private val JSON_TRUE: JsonPrimitive = JsonPrimitive(true)
private val JSON_FALSE: JsonPrimitive = JsonPrimitive(false)

@Suppress("RemoveExplicitTypeArguments")
fun convertJsonElementToAny(jsonElement: JsonElement): Any? {
    return when (jsonElement) {
        is JsonPrimitive -> {
            // Checking isString first keeps quoted content such as "true" or "1" as a String.
            if (jsonElement.isString) {
                jsonElement.content
            } else if (jsonElement == JsonNull) {
                null
            } else if (jsonElement == JSON_TRUE) {
                true
            } else if (jsonElement == JSON_FALSE) {
                false
            } else {
                // Any remaining unquoted literal is read as a number, so 3 becomes 3.0.
                jsonElement.double
            }
        }
        is JsonObject  ->
            jsonElement.mapValuesTo(LinkedHashMap<String, Any?>(jsonElement.size)) {
                convertJsonElementToAny(it.value)
            }
        is JsonArray   ->
            jsonElement.mapTo(ArrayList<Any?>(jsonElement.size)) {
                convertJsonElementToAny(it)
            }
    }
}

fun convertAnyToJsonElement(value: Any?): JsonElement {
    // Sets, arrays and any other type fall to the else branch and throw IllegalArgumentException.
    return when (value) {
        null          -> JsonNull
        is Boolean    -> JsonPrimitive(value)
        is Number     -> JsonPrimitive(value)
        is String     -> JsonPrimitive(value)

        /**
         * Careful here, when you convert back, getting all keys to be strings
         * When keys are not strings, doing this conversion will result in odd behavior.
         */
        is Map<*, *>  -> {
            JsonObject(
                value.entries.associateTo(
                    LinkedHashMap<String, JsonElement>(value.size.coerceAtLeast(16))
                ) {
                    /**
                     * are keys not strings? they will now be
                     */
                    it.key.toString() to convertAnyToJsonElement(it.value)
                }
            )
        }
        is List<*>    -> JsonArray(
            value.map { convertAnyToJsonElement(it) }
        )
        else          -> throw IllegalArgumentException("Can not convert to JsonElement: $value")
    }
}
