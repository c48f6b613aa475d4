package com.norletor.iqplayer.util.math

/**
 * Nothing enforces left <= right or top <= bottom; toRect passes negative coordinates through.
 */
data class SimpleRect(val left: Double, val top: Double, val right: Double, val bottom: Double)
