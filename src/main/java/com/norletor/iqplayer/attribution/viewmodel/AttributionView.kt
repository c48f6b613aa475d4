/*
 * Which attribution panel is shown: none, compact or expanded.
 */
package com.norletor.iqplayer.attribution.viewmodel

enum class AttributionView {
  NONE, COMPACT, EXPANDED
}
