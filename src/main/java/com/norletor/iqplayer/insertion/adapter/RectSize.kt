package com.norletor.iqplayer.insertion.adapter

/**
 * Generic, so the same pair can hold whole or fractional sizes.
 */
private data class RectSize<T>(val width: T, val height: T)
