/*
 * Callback type receiving a nullable value and a nullable throwable.
 */
package com.norletor.commonplayer.realtime.database

typealias RealtimeValueListener = (realtimeValue: RealtimeValue?, throwable: Throwable?) -> Unit
