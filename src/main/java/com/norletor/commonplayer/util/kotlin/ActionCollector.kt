/*
 * Adapts a suspend lambda into a FlowCollector, calling it once for each emitted value.
 */
package com.norletor.commonplayer.util.kotlin

import kotlinx.coroutines.flow.FlowCollector

private class ActionCollector<T>(private val action: suspend (T) -> Unit) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        action(value)
    }
}
