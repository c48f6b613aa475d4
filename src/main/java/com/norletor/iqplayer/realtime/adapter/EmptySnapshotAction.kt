/*
 * A callback whose invocation does nothing at all.
 */
package com.norletor.iqplayer.realtime.adapter

private object EmptySnapshotAction : () -> Unit {
    override fun invoke() {
    }
}
