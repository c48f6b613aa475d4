/*
 * Reads three preview sizes in pixels from dimension resources once, at construction, and keeps
 * each as a width/height pair of doubles.
 */
package com.norletor.iqplayer

import android.content.res.Resources
import com.norletor.iqplayer.util.math.SimplePoint

/**
 * Holds information about preview width and height for different places in application.
 */
class PreviewSizes(resources: Resources) {

  val pageSorter = SimplePoint(
      resources.getDimensionPixelSize(R.dimen.navigation_page_sorter_page_preview_width).toDouble(),
      resources.getDimensionPixelSize(R.dimen.navigation_page_sorter_page_preview_height).toDouble()
  )

  /**
   * Square, because the same radar_max_size dimension is used for both width and height.
   */
  val radar = SimplePoint(
      resources.getDimensionPixelSize(R.dimen.radar_max_size).toDouble(),
      resources.getDimensionPixelSize(R.dimen.radar_max_size).toDouble()
  )

  val pageConversion = SimplePoint(
      resources.getDimensionPixelSize(R.dimen.page_conversion_preview_width).toDouble(),
      resources.getDimensionPixelSize(R.dimen.page_conversion_preview_height).toDouble()
  )

  /**
   * Holds the same instances as the fields, in the order page sorter, radar, page conversion.
   */
  val all = listOf(pageSorter, radar, pageConversion)

}
