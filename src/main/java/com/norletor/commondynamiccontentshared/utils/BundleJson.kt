package com.norletor.commondynamiccontentshared.utils

import android.os.Bundle
import com.google.gson.Gson
import java.lang.reflect.Type

private val gson = Gson()

/**
 * The widgets service passes its models as JSON strings in bundles. Null when the key is missing
 * or its JSON does not parse.
 */
fun <T> getJson(bundle: Bundle?, key: String, type: Type): T? =
    bundle?.getString(key)?.let { json ->
        try {
            gson.fromJson<T>(json, type)
        } catch (e: Exception) {
            null
        }
    }

fun <T> Bundle.getJson(key: String, type: Class<T>): T? = getJson(this, key, type)

@JvmName("getJsonOfType")
fun <T> Bundle.getJson(key: String, type: Type): T? = getJson(this, key, type)
