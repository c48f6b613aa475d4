package com.norletor.commonplayer.util.kotlin

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Callers get back the Job for each block, which they can join or cancel.
 */
interface SerialLauncher {
    fun launch(block: suspend CoroutineScope.() -> Unit): Job
}
