/*
 * Exposes a keyed stored value through nullable typed views, a catch-all view and emptiness flags.
 */
package com.norletor.commonplayer.realtime.database

interface RealtimeValue {
    val boolean: Boolean?

    val double: Double?

    val long: Long?

    val string: String?

    val list: List<Any>?

    val map: Map<String, Any>?

    val any: Any?

    val key: String

    val isEmpty: Boolean

    val isNotEmpty: Boolean
}
