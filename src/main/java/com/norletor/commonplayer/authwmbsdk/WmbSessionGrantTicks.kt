package com.norletor.commonplayer.authwmbsdk

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * A 0 passed to refreshSessionGrantLoop skips its initial delay.
 */
internal fun Flow<Unit>.grantTicks(): Flow<Long> {
    // Each signal maps to a zero initial delay.
    return map { 0L }
}
