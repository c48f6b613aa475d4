/*
 * Presents a Firebase DataSnapshot as a RealtimeValue, with typed getters that cast the raw value
 * and return null on a type mismatch instead of throwing.
 */
package com.norletor.iqplayer.realtime.glue.database

import com.google.firebase.database.DataSnapshot
import com.norletor.commonplayer.realtime.database.RealtimeValue

class FirebaseValue(private val snapshot: DataSnapshot) : RealtimeValue {

    override val isEmpty get() = !snapshot.exists()
    override val isNotEmpty get() = snapshot.exists()
    override val key: String get() = snapshot.key!!
    override val boolean get() = snapshot.value as? Boolean
    /**
     * Firebase returns whole numbers as Long, so those values are widened; for example, 3L gives
     * 3.0.
     */
    override val double get() = (snapshot.value as? Double) ?: (snapshot.value as? Long)?.toDouble()
    override val long get() = snapshot.value as? Long
    override val string get() = snapshot.value as? String

    override val map: Map<String, Any>? get() = snapshot.value as? Map<String, Any>
    override val list: List<Any>? get() = snapshot.value as? List<Any>

    override val any: Any? get() = snapshot.value
}
