package com.norletor.notebookplayer.classpanel.server.domain

/**
 * Represents collaboration activity selected for a lesson.
 */
enum class CollaborationState {
    /**
     * Lesson entered with collaboration activity disabled (the default state).
     */
    DISABLED,

    /**
     * Lesson is currently using collaboration activity.
     */
    ENABLED,

    /**
     * Lesson is currently using collaboration activity but paused.
     */
    PAUSED,

    ;

    val isDisabled get() = this == DISABLED
    val isEnabled get() = this == ENABLED
    val isPaused get() = this == PAUSED
    /**
     * True for both ENABLED and PAUSED.
     */
    val isEnabledOrPaused get() = this != DISABLED

    companion object {
        fun booleanToEnabledOrDisabled(isEnabled: Boolean) =
            if (isEnabled) ENABLED else DISABLED

        /**
         * false maps to ENABLED, never to DISABLED.
         */
        fun booleanToPausedOrEnabled(isPaused: Boolean) =
            if (isPaused) PAUSED else ENABLED

        /**
         * Only in scope where the companion members are imported.
         */
        fun Boolean.toEnabledOrDisabled() = booleanToEnabledOrDisabled(this)
    }
}
