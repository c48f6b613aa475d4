/*
 * Callback that receives a nullable value and a nullable error.
 */
package com.norletor.iqplayer.realtime.adapter.database

typealias RealtimeValueListener =
    (value: RealtimeValue?, e: Throwable?) -> Unit
