package com.norletor.iqplayer.lesson.domain

import com.norletor.iqplayer.util.math.SimpleRect

/**
 *
 * Represents an atomic snapshot of the current state of the lesson page.
 */
data class PageSnapshot (
  val title: String,
  val style: PageStyle,
  val canvas: PageCanvas,
  val screenShade: SimpleRect?,
  val foreground: List<PageAnnotation>
)
