/*
 * Converts between JSON text and Kotlin maps, sets and strings through one shared Moshi instance
 * that uses reflection-based Kotlin adapters. The map, set and string adapters are built once,
 * when the file is first loaded, and every call reuses them.
 */
package com.norletor.iqplayer.util.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

val moshiReflection: Moshi = Moshi.Builder()
  .add(KotlinJsonAdapterFactory())
  .build()

private val mapType = Types.newParameterizedType(
  Map::class.java,
  String::class.java,
  Any::class.java
)
private val setType = Types.newParameterizedType(
  Set::class.java,
  Any::class.java
)

private val mapAdapter: JsonAdapter<Map<String, Any>> = moshiReflection.adapter(mapType)
private val setAdapter: JsonAdapter<Set<Any>> = moshiReflection.adapter(setType)
private val stringAdapter: JsonAdapter<String> = moshiReflection.adapter(String::class.java).nullSafe()

fun String.toMap(): Map<String, Any> {
  // JSON text null makes fromJson return null, so the !! throws; malformed text throws from Moshi.
  return mapAdapter.fromJson(this)!!
}

fun String.toMutableMap(): MutableMap<String, Any> {
  return this.toMap().toMutableMap()
}

fun Map<String, Any>.toJson(): String = mapAdapter.toJson(this)

fun Set<Any>.toJson(): String = setAdapter.toJson(this)

/**
 * Reads a quoted JSON string literal and returns its decoded content. The literal null gives null,
 * and any text that fails to parse is returned unchanged.
 */
fun String.unescapeJsonString(): String? {
  return try {
    stringAdapter.fromJson(this)
  } catch (ignored: Exception) {
    this // assume not a valid JSON
  }
}

fun String.escapeJsonString(): String = stringAdapter.toJson(this)

@JvmName("escapeJsonStringOf")
fun escapeJsonString(string: String): String = string.escapeJsonString()
