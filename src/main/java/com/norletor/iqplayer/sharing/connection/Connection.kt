/*
 * A connection starts its work in a caller-supplied scope and returns the resulting Job.
 */
package com.norletor.iqplayer.sharing.connection

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

fun interface Connection {

    fun CoroutineScope.launchConnection(): Job
}
