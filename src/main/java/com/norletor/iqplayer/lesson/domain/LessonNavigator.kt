package com.norletor.iqplayer.lesson.domain

/**
 * A gap between indices to set on an item
 */
private const val INDEX_GAP = 1.0
