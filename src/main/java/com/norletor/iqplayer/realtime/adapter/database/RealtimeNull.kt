/*
 * Keeps only its key. It reports empty and returns null from every typed accessor, so a reader
 * finds no boolean, number, string, list or map.
 */
package com.norletor.iqplayer.realtime.adapter.database

import com.norletor.commonplayer.realtime.database.RealtimeValue

/**
 * An empty value under the given key, as a removed child reads.
 */
internal class RealtimeNull(override val key: String) : RealtimeValue {
    override val isEmpty get() = true
    override val isNotEmpty get() = false
    override val boolean: Boolean? get() = null
    override val double: Double? get() = null
    override val long: Long? get() = null
    override val string: String? get() = null
    override val list: List<Any>? get() = null
    override val map: Map<String, Any>? get() = null
    override val any: Any? get() = null
}
