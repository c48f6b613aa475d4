/*
 * Keeps a local copy of the whole tree, so a write at a sub-path can expect the full resulting
 * value while sending only that sub-path; incoming values replace the copy.
 */
package com.norletor.iqplayer.realtime.adapter.database

import com.norletor.commonplayer.realtime.database.RealtimeNode
import com.norletor.commonplayer.realtime.database.RealtimeValue

internal class EchoTrackingTreeNode(
    node: RealtimeNode
) : EchoTrackingValueNode(node) {

    private var cache: Any? = null

    override fun setValue(value: Any?, listener: (Throwable?) -> Unit) {
        cache = value
        expectValue(value)
        node.setValue(value, listener)
        triggerFetch()
    }

    fun setValueAt(
        path: String,
        value: Any?,
        listener: (Throwable?) -> Unit = {}
    ) {
        // Empty segments are dropped, so "a//b/" becomes [a, b].
        cache = cache.updated(
            path = path.split('/').filter { it.isNotEmpty() },
            value = value
        )
        expectValue(cache)
        node.getNode(path).setValue(value, listener)
        triggerFetch()
    }

    override fun notifyListeners(value: RealtimeValue) {
        cache = value.any
        super.notifyListeners(value)
    }

    /**
     * Rebuilds maps along the path and treats a non-map step as an empty map. E.g. {a: {b: 1}}
     * with [a, c] and 2 gives {a: {b: 1, c: 2}}.
     */
    private fun Any?.updated(path: List<String>, value: Any?): Any? {
        return if (path.isEmpty()) {
            value
        } else {
            (this as? Map<String, Any?> ?: mapOf()).let { map ->
                map + (path[0] to map[path[0]].updated(
                    path = path.drop(1),
                    value = value
                ))
            }
        }
    }
}
