/*
 * Bundles several connections so that a single launch starts every one of them, in array order.
 */
package com.norletor.iqplayer.sharing.connection

import com.norletor.commonplayer.util.kotlin.launchWithStack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class CompositeConnection(vararg val connections: Connection) : Connection {

    override fun CoroutineScope.launchConnection(): Job = launchWithStack {
        // with(it) lets each connection's CoroutineScope extension run on this block's scope.
        connections.forEach { with(it) { launchConnection() } }
    }
}
