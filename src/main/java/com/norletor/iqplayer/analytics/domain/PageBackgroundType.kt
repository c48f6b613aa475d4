/*
 * Closed set of page background kinds sent with background-change events; fixed patterns are
 * singletons, while COLOR carries a custom colour value.
 */
package com.norletor.iqplayer.analytics.domain

// Page Background Types
sealed interface PageBackgroundType {
    object BLANK : PageBackgroundType
    object BRICK_WALL : PageBackgroundType
    object DIAMOND : PageBackgroundType
    object DOTS : PageBackgroundType
    object GRAPH : PageBackgroundType
    object GRAY : PageBackgroundType
    object LEGAL_PAPER : PageBackgroundType
    object LINE : PageBackgroundType
    object MANUSCRIPT_RULE : PageBackgroundType
    object RICE_PAPER : PageBackgroundType
    object TRIANGLE : PageBackgroundType

    /**
     * Data class, so two COLOR values with the same customColor are equal.
     */
    data class COLOR(
        var customColor: Int
    ) : PageBackgroundType
}
