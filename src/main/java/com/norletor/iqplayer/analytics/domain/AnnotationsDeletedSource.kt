/*
 * Where an annotation deletion started, reported with trackAnnotationsDeleted.
 */
package com.norletor.iqplayer.analytics.domain

enum class AnnotationsDeletedSource {
    CONTEXT_MENU
}
