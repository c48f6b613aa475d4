/*
 * Turns the system's time-zone-changed and time-set broadcasts into a Flow that emits Unit for
 * each change. Each collector registers its own receiver, and that receiver is unregistered when
 * collection ends.
 */
package com.norletor.commonplayer.authwmbsdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow

object TimeChangeTracker {
    fun timeChanges(context: Context): Flow<Unit> = callbackFlow {
        val filter = IntentFilter()
        filter.addAction("android.intent.action.TIMEZONE_CHANGED")
        filter.addAction("android.intent.action.TIME_SET")
        val timeChangedReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // trySend never suspends inside onReceive, and with the DROP_OLDEST buffer a new
                // change replaces one that has not been delivered yet.
                trySend(Unit)
            }
        }
        context.registerReceiver(timeChangedReceiver, filter)
        awaitClose { context.unregisterReceiver(timeChangedReceiver) }
    }.buffer(1, BufferOverflow.DROP_OLDEST)  // keep only the latest change when the collector falls behind
}
