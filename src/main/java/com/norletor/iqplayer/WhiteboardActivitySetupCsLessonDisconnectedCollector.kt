/*
 * Emits false into a Boolean collector, the same starting value the disconnected tracker uses.
 */
package com.norletor.iqplayer

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Boolean>.emitDisconnectedFalse() {
    emit(false)
}
