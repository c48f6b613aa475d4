package com.norletor.iqplayer.realtime.adapter

import com.norletor.commonplayer.realtime.database.RealtimeValue
import com.norletor.commonplayer.realtime.database.RealtimeValueNode
import kotlin.jvm.internal.Ref

/** Removes a [listener] from [node] when invoked, unless [isDone] is already set. */
internal class ValueListenerRemover(
    private val isDone: Ref.BooleanRef,
    private val node: RealtimeValueNode,
    private val listener: (RealtimeValue?, Throwable?) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Later calls return early, so removal happens at most once per flag.
        if (isDone.element) return
        node.removeValueListener(listener)
        // Setting the shared flag also stops a listener that checks it from handling more values.
        isDone.element = true
    }
}
