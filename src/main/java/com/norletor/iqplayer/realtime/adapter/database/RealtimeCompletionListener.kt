/*
 * Completion callback for setValue and clearValue, taking a nullable error.
 */
package com.norletor.iqplayer.realtime.adapter.database

typealias RealtimeCompletionListener = (error: Throwable?) -> Unit
