/*
 * Callback type taking an optional error; it has the same shape as the write listeners of
 * RealtimeNode.
 */
package com.norletor.commonplayer.realtime.database

typealias RealtimeCompletionListener = (error: Throwable?) -> Unit
