package com.norletor.iqplayer.util.time

/**
 * Blocks the calling thread for at least 1 ms on every call.
 */
val nextUniqueMillisecondFromEpoch: Long
    get() {
        // Sleep the thread for 1 millisecond to ensure we don't ever run with the same values
        Thread.sleep(1)
        return System.currentTimeMillis()
    }
