package com.norletor.iqplayer.workspace.viewmodel

import java.util.UUID

/**
 * This function object selects the lesson ID for the attribution page.
 */
private class AttributionLessonIdSelector {
    /**
     * Selects the lesson ID for the attribution page.
     * @param lessonId Which lesson the page belongs to.
     * @param enabled Whether the attribution page is enabled.
     */
    suspend operator fun invoke(lessonId: UUID?, enabled: Boolean): UUID? =
        when {
            // Disabled wins over a present lesson ID. Only an enabled attribution with a non-null
            // lesson yields an ID.
            !enabled -> null
            lessonId == null -> null
            else -> lessonId
        }
}
