package com.norletor.iqplayer.analytics.domain

// Page Background Sources
enum class PageBackgroundSource {
    /**
     * Says which screen changed the background in trackPageBackgroundChanged.
     */
    PAGE_SORTER,
    NEW_PAGE
}
