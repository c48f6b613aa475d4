/*
 * Interpolates linearly from start to finish by a percentage.
 */
package com.norletor.iqplayer.radar.viewmodel

/**
 * With start 10, finish 20 and progress 50, the result is 15.0, and progress outside 0–100
 * extrapolates.
 */
internal fun applyProgress(
    start: Double,
    finish: Double,
    progress: Int
) = start + (finish - start) * (progress / 100.0)
