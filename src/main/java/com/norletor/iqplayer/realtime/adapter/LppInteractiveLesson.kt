package com.norletor.iqplayer.realtime.adapter

/**
 * Both in milliseconds; a 60 000 ms timeout spans 30 intervals of 2 000 ms.
 */
private const val WAIT_FOR_IMAGE_PREVIEW_INTERVAL = 2_000L

private const val WAIT_FOR_IMAGE_PREVIEW_TIMEOUT = 60_000L
