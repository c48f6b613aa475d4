/*
 * Read-only view of one realtime database value, with nullable accessors for each supported type.
 */
package com.norletor.iqplayer.realtime.adapter.database

interface RealtimeValue {
    val isEmpty: Boolean
    val isNotEmpty: Boolean
    val key: String?
    val string: String?
    val double: Double?
    val long: Long?
    val boolean: Boolean?
    val list: List<Any>?
    val map: Map<String, Any>?
    val any: Any?
}
