/*
 * Closed set of page background choices. The fixed patterns are singleton objects, and COLOR
 * carries a color int, so a `when` can cover every case. toAnalyticType rejects NONE.
 */
package com.norletor.iqplayer.pagebackground.viewmodel

/**
 * All the supported backgrounds.
 */
sealed interface PageBackground {
    object NONE : PageBackground
    object BLANK : PageBackground
    object GRAPH : PageBackground
    object LINE : PageBackground
    object DOTS : PageBackground
    object GRAY : PageBackground
    data class COLOR(var customColor: Int) : PageBackground

    object RICE_PAPER : PageBackground
    object MANUSCRIPT_RULE : PageBackground
    object DIAMOND : PageBackground
    object TRIANGLE : PageBackground
    object LEGAL_PAPER : PageBackground
    object BRICK_WALL : PageBackground
}
