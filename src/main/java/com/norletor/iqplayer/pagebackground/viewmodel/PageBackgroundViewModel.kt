package com.norletor.iqplayer.pagebackground.viewmodel

import com.norletor.iqplayer.analytics.domain.PageBackgroundType

/**
 * Maps every background except NONE to its analytics type.
 */
fun toAnalyticType(pageBackground: PageBackground): PageBackgroundType {
    val background = when (pageBackground) {
        is PageBackground.BLANK -> PageBackgroundType.BLANK
        is PageBackground.GRAPH -> PageBackgroundType.GRAPH
        is PageBackground.LINE -> PageBackgroundType.LINE
        is PageBackground.DOTS -> PageBackgroundType.DOTS
        is PageBackground.GRAY -> PageBackgroundType.GRAY
        is PageBackground.COLOR -> PageBackgroundType.COLOR(pageBackground.customColor)
        is PageBackground.RICE_PAPER -> PageBackgroundType.RICE_PAPER
        is PageBackground.MANUSCRIPT_RULE -> PageBackgroundType.MANUSCRIPT_RULE
        is PageBackground.DIAMOND -> PageBackgroundType.DIAMOND
        is PageBackground.TRIANGLE -> PageBackgroundType.TRIANGLE
        is PageBackground.LEGAL_PAPER -> PageBackgroundType.LEGAL_PAPER
        is PageBackground.BRICK_WALL -> PageBackgroundType.BRICK_WALL
        else -> {
            // Only NONE can reach this branch, because PageBackground is sealed.
            throw IllegalArgumentException("$pageBackground background type cannot be tracked with analytics")
        }
    }
    return background
}
