package com.norletor.commonplayer.realtime.database

/**
 * The error parameter is non-nullable, so every invocation carries a Throwable.
 */
typealias RealtimeCompletionListener = (error: Throwable) -> Unit
