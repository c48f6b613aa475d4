/*
 * Typed map readers: getDouble and getMap throw on missing or mistyped values, while
 * getDoubleOrNull returns null.
 */
package com.norletor.iqplayer.realtime.adapter

fun Map<String, Any?>.getDoubleOrNull(key: String) = (get(key) as? Number)?.toDouble()

fun Map<String, Any?>.getDouble(key: String) = (get(key) as Number).toDouble()

fun Map<String, Any?>.getMap(key: String) = get(key) as Map<String, Any>
